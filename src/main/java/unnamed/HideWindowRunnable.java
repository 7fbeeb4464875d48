/*
 * Runnable that hides its WindowToast on whichever thread runs it.
 */
package unnamed;

class HideWindowRunnable implements Runnable {

    final WindowToast toastWindow;

    HideWindowRunnable(WindowToast toastWindow) {
        this.toastWindow = toastWindow;
    }

    @Override
    public void run() {
        toastWindow.hide();
    }
}
