/*
 * Removes a WindowToast's shown view from the window manager if it is still attached, then clears
 * shownView; hide posts it to the activity's UI thread.
 */
package unnamed;

class RemoveViewRunnable implements Runnable {

    final WindowToast toastWindow;

    RemoveViewRunnable(WindowToast toastWindow) {
        this.toastWindow = toastWindow;
    }

    @Override
    public void run() {
        if (this.toastWindow.shownView.getParent() != null)
            this.toastWindow.windowManager.removeView(this.toastWindow.shownView);
        this.toastWindow.shownView = null;
    }
}
