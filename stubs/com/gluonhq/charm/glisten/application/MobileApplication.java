/*
 * Stand-in for Gluon Glisten's MobileApplication, which no registry serves:
 * one home view in a window, with layers shown over it. Only what this project calls.
 */
package com.gluonhq.charm.glisten.application;

import com.gluonhq.charm.glisten.layout.layer.SidePopupView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.application.Application;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public abstract class MobileApplication extends Application {

	public static final String HOME_VIEW = "home";
	private static MobileApplication instance;
	private final Map<String, Supplier<Parent>> viewFactories = new HashMap<>();
	private final Map<String, Supplier<SidePopupView>> layerFactories = new HashMap<>();
	private final Map<String, SidePopupView> layers = new HashMap<>();
	private final StackPane glassPane = new StackPane();

	public MobileApplication() {
		instance = this;
	}

	public static MobileApplication getInstance() {
		return instance;
	}

	public final StackPane getGlassPane() {
		return glassPane;
	}

	public final void addViewFactory(String name, Supplier<Parent> factory) {
		viewFactories.put(name, factory);
	}

	public final void addLayerFactory(String name, Supplier<SidePopupView> factory) {
		layerFactories.put(name, factory);
	}

	public final void showLayer(String name) {
		layers.computeIfAbsent(name, n -> layerFactories.get(n).get()).show();
	}

	public final void hideLayer(String name) {
		layers.get(name).hide();
	}

	@Override
	public final void start(Stage stage) {
		glassPane.getChildren().add(viewFactories.get(HOME_VIEW).get());
		stage.setScene(new Scene(glassPane, 400, 640));
		stage.show();
	}
}
