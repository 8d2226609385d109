/*
 * Stand-in for Gluon Glisten's ProgressBar, which no registry serves: JavaFX's own.
 */
package com.gluonhq.charm.glisten.control;

public class ProgressBar extends javafx.scene.control.ProgressBar {
}
