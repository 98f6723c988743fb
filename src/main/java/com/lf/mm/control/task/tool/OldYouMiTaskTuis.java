/*
 * Empty class with no fields or methods, so it does nothing on its own.
 */
package com.lf.mm.control.task.tool;

public class OldYouMiTaskTuis {
}
