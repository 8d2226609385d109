/*
 * Starts the app with the slide presenter as home view and a slide-settings layer, built on first
 * use, that is bound to that presenter.
 */
package com.jalderel.animation;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.jalderel.animation.views.PrimaryPresenter;
import com.jalderel.animation.views.primary.SlideSettingPopup;

import java.io.File;

public class AnimationApplication extends MobileApplication {

	private PrimaryPresenter presenter;

	@Override
	public void init() {
		addViewFactory(HOME_VIEW, () -> {
			presenter = new PrimaryPresenter();
			return presenter.getView();
		});
		// The factory reads presenter, so the home view must be created before this layer is first
		// shown.
		addLayerFactory("SlideSetting", () -> {
			SlideSettingPopup popup = new SlideSettingPopup();
			popup.bind(presenter);
			return popup.getSidePopupView();
		});
	}

	// 应用的文件夹: 声音和录音
	public static File getRootDir() {
		File rootDir = new File(System.getProperty("user.home"), "animation");
		rootDir.mkdirs();
		return rootDir;
	}

	public static void main(String[] args) {
		launch(args);
	}
}
