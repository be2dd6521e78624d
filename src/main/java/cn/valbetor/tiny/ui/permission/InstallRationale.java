/*
 * Shows a dialog when permission to install a package needs a rationale. The buttons are the only
 * way out, and each passes the choice to the request executor.
 */
package cn.valbetor.tiny.ui.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import cn.valbetor.tiny.R;

import java.io.File;

/**
 * Asks the user to allow installing the downloaded package; "resume" goes on, "cancel" gives up.
 */
public class InstallRationale implements Rationale<File> {

	@Override
	public void showRationale(Context context, File file, final RequestExecutor executor) {
		// setCancelable(false) keeps back presses and outside taps from closing the dialog, so
		// execute or cancel is always called.
		new AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.title_dialog)
				.setMessage(R.string.message_install_failed)
				.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// execute goes on with the permission request; cancel ends it.
						executor.execute();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executor.cancel();
					}
				}).show();
	}
}
