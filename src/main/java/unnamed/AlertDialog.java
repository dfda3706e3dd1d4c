package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertController;
import android.support.v7.appcompat.R;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

public class AlertDialog extends BaseDialog implements DialogInterface {
	final AlertController controller;
	protected AlertDialog(Context context, int themeId) {
		// The theme is resolved before the superclass sees it, so an id of 0 picks up the context
		// theme's alertDialogTheme.
		super(context,resolveTheme(context, themeId));
		// Created after super so that getWindow() already returns this dialog's window.
		controller=new AlertController(getContext(), this, getWindow());
	}
	// An id with a package part is used as is; otherwise the theme's alertDialogTheme is resolved.
	static int resolveTheme(Context c, int themeId) {
		// The package byte is the top eight bits. For 0x7f010203 it is 0x7f, so the id is kept;
		// for 0 it is 0, so the id is resolved.
		if (((themeId>>>24)&0xff)>=1)
			return themeId;
		TypedValue value=new TypedValue();
		c.getTheme().resolveAttribute(R.attr.alertDialogTheme, value, true);
		return value.resourceId;
	}
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		controller.֏(title);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.֏();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first. If it returns true, the event is consumed and default
		// handling is skipped.
		if (controller.֏(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (controller.ؠ(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}
	public static class AlertDialogBuilder {
		private final AlertController.u58f params;
		private final int theme;
		public AlertDialogBuilder(Context context) {
			this(context,AlertDialog.resolveTheme(context,0));
		}
		public AlertDialogBuilder(Context context,int theme) {
			// The context is wrapped in the resolved theme, but the raw id is stored and resolved
			// again by the dialog constructor.
			this.params=new AlertController.u58f(new ContextThemeWrapper(context,AlertDialog.resolveTheme(context,theme)));
			this.theme=theme;
		}
		public Context getContext() {
			return params.֏;
		}
		public AlertDialogBuilder setTitle(CharSequence title) {
			params.ރ=title;
			return this;
		}
		public AlertDialogBuilder setView(View view) {
			params.ބ=view;
			return this;
		}
		public AlertDialogBuilder setIcon(Drawable icon) {
			params.ށ=icon;
			return this;
		}
		public AlertDialogBuilder setOnKeyListener(OnKeyListener onKeyListener) {
			params.ޒ=onKeyListener;
			return this;
		}
		public AlertDialogBuilder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener) {
			params.ޔ=adapter;
			params.ޕ=listener;
			return this;
		}
		public AlertDialog create() {
			final AlertDialog dialog=new AlertDialog(params.֏,theme);
			params.֏(dialog.controller);
			dialog.setCancelable(params.ޏ);
			// A cancelable dialog also cancels on touches outside it. A non-cancelable one keeps
			// the default.
			if (params.ޏ)
				dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(params.ސ);
			dialog.setOnDismissListener(params.ޑ);
			if (params.ޒ!=null)
				dialog.setOnKeyListener(params.ޒ);
			return dialog;
		}
	}
}
