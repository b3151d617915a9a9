/*
 * Shows a dialog listing the given item labels for a file and acts on the tapped one by comparing
 * its text with string resources. Rename and delete go to the listener, share and move start
 * screens directly, and cancel may only report tracking events. The caller chooses which actions
 * appear by passing items.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.ChooseDirectoryActivity;

import java.util.ArrayList;
import java.util.List;

public class FileActionSheet {

	public interface FileActionListener {
		void onRename(String fileId);

		void onDelete(KdFile file);
	}

	public static void showFileMenu(final Context context,
			final String[] items, final KdFile file, final String groupId,
			final String groupName, final FileActionListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Matching is by displayed text, so each item must equal the resource string
				// exactly; an item that matches none does nothing.
				String item = items[which];
				if (item
						.equals(context.getResources().getString(R.string.rename))) {
					// With no listener, rename is neither tracked nor performed.
					if (listener != null) {
						String label = context.getResources().getString(
								R.string.rename);
						TrackUtils.reportWithLabel(null,
								"groupfile_file_rename");
						listener.onRename(file.getFileId());
					}
				} else if (item.equals(context.getResources().getString(
						R.string.ext_498))) {
					List<KdFile> files = new ArrayList<KdFile>();
					files.add(file);
					IntentHelper.shareFiles(context, files, false, true);
				} else if (item.equals(context.getResources().getString(
						R.string.move))) {
					String label = context.getResources()
							.getString(R.string.move);
					TrackUtils.reportWithLabel(null, "groupfile_file_move");
					// Requires the context to be an Activity, or the cast throws.
					ChooseDirectoryActivity.start((Activity) context, file.getFileId(), groupId, groupName, file.getMsgId(),
							false, 101);
				} else if (item.equals(context.getResources().getString(
						R.string.delete))) {
					// Delete is tracked even when no listener is set, unlike rename.
					TrackUtils.reportSimple("groupfile_file_delete");
					if (listener != null) {
						listener.onDelete(file);
					}
				} else if (item.equals(context.getResources().getString(
						R.string.cancel))) {
					// Reports only when the rename or move resource string is empty.
					if ("".equals(context.getResources().getString(
							R.string.rename))) {
						TrackUtils
								.reportWithLabel(null, "groupfile_file_norename");
					}
					if ("".equals(context.getResources()
							.getString(R.string.move))) {
						TrackUtils.reportWithLabel(null, "groupfile_file_nomove");
					}
				}
			}
		});
		builder.create().show();
	}

}
