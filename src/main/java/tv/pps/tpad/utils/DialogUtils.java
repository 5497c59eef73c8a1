/*
 * Builds dialogs that are already on screen when returned. Each factory creates a platform dialog,
 * shows it and swaps in a custom layout. It then fills the title, message and buttons (and, in the
 * checkbox variants, a checkbox) by looking up fixed view ids. Texts arrive as string resource
 * ids, except the message in the String overloads. A null Context yields null instead of a dialog,
 * so callers must check the result, and caller-supplied click listeners are attached as given and
 * do not dismiss the dialog themselves.
 */
package tv.pps.tpad.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import tv.pps.tpad.R;

/**
 * Holds only static factories with no shared state, so each call makes an independent new dialog.
 */
public class DialogUtils
{
	/**
	 * Two-button dialog whose title, message and button labels are all string resource ids. The
	 * confirm listener is attached even when null, which leaves the confirm button with no click
	 * action. A null cancel listener is replaced by one that only dismisses.
	 */
	public static AlertDialog createAlertDialog(Context context, int title, int info, int text_btn_confirm, int text_btn_cancel,
			View.OnClickListener onConfirmBtnClicked, View.OnClickListener onCancelBtnClicked)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();		// 创建对话框
		dlg.setCanceledOnTouchOutside(false);									// 设置点击对话框外面对话框不消失
		// show() runs before setContentView so that the custom layout replaces the standard
		// content the dialog builds when first shown; in the other order that standard content
		// would overwrite the custom layout.
		dlg.show();
		dlg.setContentView(R.layout.dialog);

		// These lookups work only after setContentView above; the layout must hold all four ids,
		// or a later setText call throws NullPointerException.
		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);

		// The int overload of setText treats the value as a string resource id, so a number that
		// is not a resource fails with a resource-not-found exception.
		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		button_cancel.setText(text_btn_cancel);

		button_confirm.setOnClickListener(onConfirmBtnClicked);

		// Fallback cancel behaviour only closes the dialog and gives the caller no callback.
		if (null == onCancelBtnClicked)
		{
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_cancel.setOnClickListener(onCancelBtnClicked);
		}

		// The returned dialog is already showing; the caller keeps this reference so its own
		// listeners can dismiss it.
		return dlg;
	}

	/**
	 * Same as the int overload except that the message is given as ready text, so messages built
	 * at runtime can be shown.
	 */
	public static AlertDialog createAlertDialog(Context context, int title, String info, int text_btn_confirm, int text_btn_cancel,
			View.OnClickListener onConfirmBtnClicked, View.OnClickListener onCancelBtnClicked)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();		// 创建对话框
		dlg.setCanceledOnTouchOutside(false);									// 设置点击对话框外面对话框不消失
		dlg.show();
		dlg.setContentView(R.layout.dialog);

		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);

		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		button_cancel.setText(text_btn_cancel);

		button_confirm.setOnClickListener(onConfirmBtnClicked);

		if (null == onCancelBtnClicked)
		{
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_cancel.setOnClickListener(onCancelBtnClicked);
		}

		return dlg;
	}

	/**
	 * Builds the same dialog as the String overload above; canCancel decides whether the back key can cancel it.
	 */
	public static AlertDialog createAlertDialog(Context context, int title, String info, int text_btn_confirm, int text_btn_cancel,
			View.OnClickListener onConfirmBtnClicked, View.OnClickListener onCancelBtnClicked, boolean canCancel)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();		// 创建对话框
		// With canCancel false the back key no longer dismisses the dialog, leaving only its
		// buttons to close it; the other factories keep the platform default, which is cancelable.
		dlg.setCancelable(canCancel);
		dlg.setCanceledOnTouchOutside(false);									// 设置点击对话框外面对话框不消失
		dlg.show();
		dlg.setContentView(R.layout.dialog);

		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);

		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		button_cancel.setText(text_btn_cancel);

		button_confirm.setOnClickListener(onConfirmBtnClicked);

		if (null == onCancelBtnClicked)
		{
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_cancel.setOnClickListener(onCancelBtnClicked);
		}

		return dlg;
	}

	/**
	 * Single-button notice: the cancel button stays in the layout but is removed from view.
	 */
	public static AlertDialog createOneAlertDialog(Context context, int title, int info, int text_btn_confirm, View.OnClickListener onConfirmBtnClicked)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.setContentView(R.layout.dialog);

		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);

		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		// GONE rather than INVISIBLE, so the hidden button takes no space and the confirm button
		// is laid out alone.
		button_cancel.setVisibility(View.GONE);										// 隐藏取消按钮

		// Unlike the two-button factories, a null confirm listener here is replaced by a plain
		// dismiss, since this is the only button and the dialog would otherwise have no way to
		// close.
		if (null == onConfirmBtnClicked)
		{
			button_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_confirm.setOnClickListener(onConfirmBtnClicked);
		}

		return dlg;
	}

	/**
	 * String-message variant of the single-button notice above, with the same null-listener
	 * fallback.
	 */
	public static AlertDialog createOneAlertDialog(Context context, int title, String info, int text_btn_confirm, View.OnClickListener onConfirmBtnClicked)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.setContentView(R.layout.dialog);

		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);

		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		button_cancel.setVisibility(View.GONE);

		if (null == onConfirmBtnClicked)
		{
			button_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_confirm.setOnClickListener(onConfirmBtnClicked);
		}

		return dlg;
	}

	/**
	 * Single-button notice with a checkbox, built on the checkbox layout rather than the plain
	 * one.
	 */
	public static AlertDialog createOneAlertCheckDialog(Context context, int icon, int title, int info, int text_check, int text_btn_confirm,
			View.OnClickListener onConfirmBtnClicked, CompoundButton.OnCheckedChangeListener onCheckChange)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		// The checkbox layout must also contain the title, message and both button ids, since the
		// lookups below match those for the plain layout.
		dlg.setContentView(R.layout.dialog_checkbox);

		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);
		CheckBox cb = (CheckBox) dlg.findViewById(R.id.dialog_checkbox);

		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		// The checkbox label is a resource id as well; nothing here sets the box's checked state,
		// so its initial state comes from the layout.
		cb.setText(text_check);
		button_cancel.setVisibility(View.GONE);

		if (null == onConfirmBtnClicked)
		{
			button_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_confirm.setOnClickListener(onConfirmBtnClicked);
		}

		// This listener fires on every toggle, separately from the buttons; the dialog does not
		// report the choice on confirm, so the caller must track it here. Passing null leaves the
		// box unobserved.
		cb.setOnCheckedChangeListener(onCheckChange);
		return dlg;
	}

	/**
	 * Two-button dialog with a checkbox. Button handling follows the two-button factories,
	 * including a confirm button with no action when its listener is null.
	 */
	public static AlertDialog createAlertCheckDialog(Context context, int iconid, int title, int info, int text_check, int text_btn_confirm,
			int text_btn_cancel, View.OnClickListener onConfirmBtnClicked, View.OnClickListener onCancelBtnClicked,
			CompoundButton.OnCheckedChangeListener onCheckChange)
	{
		if (null == context)
		{
			return null;
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();		// 创建对话框
		dlg.setCanceledOnTouchOutside(false);									// 设置点击对话框外面对话框不消失
		dlg.show();
		dlg.setContentView(R.layout.dialog_checkbox);

		TextView textview_title = (TextView) dlg.findViewById(R.id.dialog_title);
		TextView textview_message = (TextView) dlg.findViewById(R.id.dialog_message);
		Button button_confirm = (Button) dlg.findViewById(R.id.dialog_button_confirm);
		Button button_cancel = (Button) dlg.findViewById(R.id.dialog_buttom_cancel);
		CheckBox cb = (CheckBox) dlg.findViewById(R.id.dialog_checkbox);

		textview_title.setText(title);
		textview_message.setText(info);
		button_confirm.setText(text_btn_confirm);
		button_cancel.setText(text_btn_cancel);
		cb.setText(text_check);
		button_confirm.setOnClickListener(onConfirmBtnClicked);

		if (onCancelBtnClicked == null)
		{
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					dlg.dismiss();
				}
			});
		}
		else
		{
			button_cancel.setOnClickListener(onCancelBtnClicked);
		}
		cb.setOnCheckedChangeListener(onCheckChange);
		return dlg;
	}

	/**
	 * Progress indicator whose visible text is given as a string resource id; touching outside
	 * does not close it.
	 */
	public static ProgressDialog createProgressDialog(Context context, int info)
	{
		if (null == context)
		{
			return null;
		}

		ProgressDialog pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// This layout replaces the dialog's own content, so only the layout's views are shown, and
		// the message goes into its text view below.
		pd.setContentView(R.layout.progressdialog);

		TextView tv_info = (TextView) pd.findViewById(R.id.progress_textview_info);
		tv_info.setText(info);

		// Nothing here disables the back key, so the user may cancel it; otherwise the caller
		// dismisses it when the work ends.
		return pd;
	}
}
