/*
 * Adapter hooks taking grid positions: reorder two items, hide one.
 */
package com.ixvera.launchersub.ui.view;

public interface DragGridBaseAdapter {
    public abstract void reorderItems(int originalPosition, int newPosition);

    public abstract void setHideItem(int hidePosition);
}
