/*
 * UI-thread step that shows the UpdateManager storage dialog after the Umeng agent reports no
 * update.
 */
package unnamed;

class NoUpdateRunnable implements Runnable {
	final UpdateReturnListener owner;

	NoUpdateRunnable(UpdateReturnListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.showNoNetworkDialog();

	}
}
