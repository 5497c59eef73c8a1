/*
 * Builds modal dialogs from the app's own layouts and shows them at once. Each factory returns
 * null for a null context; otherwise it creates the dialog, calls show(), then calls
 * setContentView with a custom layout and looks up the title, message, button and checkbox views
 * by id to fill and wire them. Calling show() first lets the custom layout replace the content the
 * dialog builds for itself when first shown. The returned dialog is already visible, so callers
 * keep it only to dismiss it or to read its state.
 */
package tv.pps.tpad.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import tv.pps.tpad.R;

public class DialogHelper {
	/**
	 * Title and message are string resource ids. The confirm listener is attached as given, so a
	 * null confirmListener leaves the confirm button doing nothing; only the cancel button has a
	 * dismiss fallback.
	 */
	public static AlertDialog createTwoButtonDialog(Context context, int titleTxt, int detailTxt, int confirm,
			int cancel, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		if (context == null) {
			return null;
		}
		// Declared final so the fallback click listeners below can capture it and dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Only outside taps are blocked; cancelable is left at its default, so the back key can
		// still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The layout must define every id looked up below, or findViewById returns null and the
		// setText calls throw a NullPointerException.
		dialog.setContentView(R.layout.dialog);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);

		// The int overload of setText resolves a resource, so an id that does not exist throws
		// Resources.NotFoundException.
		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		dialogConfirm.setText(confirm);
		dialogCancel.setText(cancel);

		// Clicks on these custom-layout buttons do not close the dialog on their own, so a
		// supplied listener must call dismiss itself.
		dialogConfirm.setOnClickListener(confirmListener);

		// Without a cancel listener, tapping cancel just dismisses the dialog.
		if (cancelListener == null) {
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogCancel.setOnClickListener(cancelListener);
		}

		return dialog;
	}

	/**
	 * Same as createTwoButtonDialog except that the message is a ready-made String. A null message
	 * shows as empty text instead of being looked up as a resource.
	 */
	public static AlertDialog createTwoButtonTextDialog(Context context, int titleTxt, String detailTxt, int confirm,
			int cancel, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		if (context == null) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);

		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		dialogConfirm.setText(confirm);
		dialogCancel.setText(cancel);

		dialogConfirm.setOnClickListener(confirmListener);

		if (cancelListener == null) {
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogCancel.setOnClickListener(cancelListener);
		}

		return dialog;
	}

	/**
	 * Same as createTwoButtonTextDialog, plus a flag that decides whether the cancel button is
	 * shown at all.
	 */
	public static AlertDialog createTwoButtonTextDialogWithFlag(Context context, int titleTxt,
			String detailTxt, int confirm, int cancel, View.OnClickListener confirmListener,
			View.OnClickListener cancelListener, boolean cancelButtonFlag) {
		if (context == null) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.setContentView(R.layout.dialog);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);

		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		dialogConfirm.setText(confirm);
		dialogCancel.setText(cancel);

		dialogConfirm.setOnClickListener(confirmListener);

		if (cancelListener == null) {
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogCancel.setOnClickListener(cancelListener);
		}

		// The button is wired before it is hidden. With cancelButtonFlag false, the cancel
		// listener is still attached but the user cannot reach it, so confirm is the only way out
		// besides the back key.
		if (!cancelButtonFlag) {
			dialogCancel.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * Shows a dialog with a single confirm button.
	 *
	 * @param confirmListener
	 *            if null, the confirm button just dismisses the dialog
	 */
	public static AlertDialog createOneButtonDialog(Context context, int titleTxt, int detailTxt, int confirm,
			View.OnClickListener confirmListener) {
		if (context == null) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);

		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		// No text is set on the cancel button because it is hidden just below.
		dialogConfirm.setText(confirm);

		// ****hide the cancel button
		dialogCancel.setVisibility(View.GONE);

		if (confirmListener == null) {
			dialogConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogConfirm.setOnClickListener(confirmListener);
		}

		return dialog;
	}

	/**
	 * String-message variant of createOneButtonDialog; a null confirmListener likewise falls back
	 * to dismissing the dialog.
	 */
	public static AlertDialog createOneButtonTextDialog(Context context, int titleTxt,
			String	detailTxt, int confirm, View.OnClickListener confirmListener) {
		if (context == null) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);

		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		dialogConfirm.setText(confirm);

		// ****hide the cancel button
		dialogCancel.setVisibility(View.GONE);

		if (confirmListener == null) {
			dialogConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogConfirm.setOnClickListener(confirmListener);
		}

		return dialog;
	}

	/**
	 * Uses the checkbox layout, which must hold the same title, message and button ids plus
	 * dialog_checkbox. Only the confirm button is shown.
	 */
	public static AlertDialog createCheckBoxDialog(Context context, int iconResId, int titleTxt, int detailTxt,
			int checkboxTxt, int confirm, View.OnClickListener confirmListener,
			CompoundButton.OnCheckedChangeListener checkedListener) {
		if (context == null) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog_checkbox);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);
		CheckBox dialogCheckbox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);

		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		dialogConfirm.setText(confirm);
		// checkboxTxt is a string resource id, like the other int text arguments.
		dialogCheckbox.setText(checkboxTxt);

		// ****hide the cancel button
		dialogCancel.setVisibility(View.GONE);

		if (confirmListener == null) {
			dialogConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogConfirm.setOnClickListener(confirmListener);
		}

		// The checkbox state leaves this dialog only through this listener. With a null
		// checkedListener, the box still toggles but nobody is told.
		dialogCheckbox.setOnCheckedChangeListener(checkedListener);

		return dialog;
	}

	/**
	 * Two-button version of createCheckBoxDialog. As in createTwoButtonDialog, a null
	 * confirmListener leaves confirm inert, while a null cancelListener makes cancel dismiss the
	 * dialog.
	 */
	public static AlertDialog createCheckBoxTwoButtonDialog(Context context, int iconResId, int titleTxt,
			int detailTxt, int checkboxTxt, int confirm, int cancel, View.OnClickListener confirmListener,
			View.OnClickListener cancelListener, CompoundButton.OnCheckedChangeListener checkedListener) {
		if (context == null) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog_checkbox);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialogDetail = (TextView) dialog.findViewById(R.id.dialog_message);
		Button dialogConfirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
		Button dialogCancel = (Button) dialog.findViewById(R.id.dialog_buttom_cancel);
		CheckBox dialogCheckbox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);

		dialogTitle.setText(titleTxt);
		dialogDetail.setText(detailTxt);
		dialogConfirm.setText(confirm);
		dialogCancel.setText(cancel);
		dialogCheckbox.setText(checkboxTxt);

		// Confirm gets no dismiss fallback here, unlike in the one-button checkbox dialog.
		dialogConfirm.setOnClickListener(confirmListener);

		if (cancelListener == null) {
			dialogCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialogCancel.setOnClickListener(cancelListener);
		}

		dialogCheckbox.setOnCheckedChangeListener(checkedListener);

		return dialog;
	}

	/**
	 * Shows a ProgressDialog whose content is replaced by the progressdialog layout. progressTxt
	 * is a string resource id placed in progress_textview_info.
	 */
	public static ProgressDialog createProgressDialog(Context context, int progressTxt) {
		if (context == null) {
			return null;
		}
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		// As with the alert dialogs, show() runs before setContentView so the custom layout
		// replaces the built-in progress content.
		progressDialog.show();
		progressDialog.setContentView(R.layout.progressdialog);
		// The layout must contain progress_textview_info, or the setText below throws a
		// NullPointerException.
		TextView progressTextView = (TextView) progressDialog.findViewById(R.id.progress_textview_info);
		progressTextView.setText(progressTxt);
		return progressDialog;
	}
}
