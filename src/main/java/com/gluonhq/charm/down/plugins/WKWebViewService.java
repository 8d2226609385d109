package com.gluonhq.charm.down.plugins;

import javafx.scene.Parent;

// iOS 的 WKWebView 服务, 由 iOS 原生代码实现
public interface WKWebViewService {

	Parent openWebview(String url);

	String getContent();
}
