package com.selvoro.botv3.talkingangelina;

/**
 * Widget 4x2: works as Widget4x1, under its own name.
 */
public class Widget4x2 extends Widget4x1 {
}
