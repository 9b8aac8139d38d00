/*
 * Stand-in for the Jimi image library (not served by a registry): the lightweight image canvas,
 * the same as JimiCanvas here.
 */
package com.sun.jimi.core.component;

public class JimiCanvasLW extends JimiCanvas {
}
