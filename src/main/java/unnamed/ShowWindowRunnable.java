/*
 * Runnable that shows its WindowToast; scheduleShow posts it to the toast's handler.
 */
package unnamed;

class ShowWindowRunnable implements Runnable {

    final WindowToast toastWindow;

    ShowWindowRunnable(WindowToast toastWindow) {
        this.toastWindow = toastWindow;
    }

    @Override
    public void run() {
        toastWindow.show();
    }
}
