package com.arcsoft.snsalbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

/**
 * Dialog whose layout and buttons are built by Builder.create.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CustomDialog(Context context) {
		super(context);
	}
	
	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String firstButtonText;
		private String secondButtonText;
		private DialogInterface.OnClickListener onFirstButtonClickListener;
		private DialogInterface.OnClickListener onSecondButtonClickListener;
		/**
		 * Both flags only go from false to true; no method clears them.
		 */
		private boolean hideLogo = false;
		private boolean hideSeparater = false;
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// context.getText returns a CharSequence, so the resource must be plain text. Styled
			// text yields a non-String object and this cast throws. The same applies to the other
			// int overloads.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder hideLogo(){
			hideLogo = true;
			return this;
		}
		
		public Builder hideSeparater(){
			hideSeparater = true;
			return this;
		}
		
		/**
		 * Set the first (positive) button resource and its listener
		 */
		public Builder setFirstButton(int positiveButtonText,
				OnClickListener listener) {
			this.firstButtonText = (String) context
					.getText(positiveButtonText);
			this.onFirstButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the first (positive) button text and its listener
		 */
		public Builder setFirstButton(String positiveButtonText,
				OnClickListener listener) {
			this.firstButtonText = positiveButtonText;
			this.onFirstButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the second (negative) button resource and its listener
		 */
		public Builder setSecondButton(int negativeButtonText,
				OnClickListener listener) {
			this.secondButtonText = (String) context
					.getText(negativeButtonText);
			this.onSecondButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the second (negative) button text and its listener
		 */
		public Builder setSecondButton(String negativeButtonText,
				OnClickListener listener) {
			this.secondButtonText = negativeButtonText;
			this.onSecondButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			// Each call inflates a fresh layout and builds a new dialog. A button with null text
			// is hidden. A button with text but no listener is shown with no click handler, so
			// pressing it does not dismiss the dialog.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.custom_dialog_title))
					.setText(title);
			// set the confirm button
			if (firstButtonText != null) {
				((Button) layout.findViewById(R.id.custom_dialog_btn1))
						.setText(firstButtonText);
				if (onFirstButtonClickListener != null) {
					((Button) layout.findViewById(R.id.custom_dialog_btn1))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener runs while the dialog is still showing, and the
									// dialog is dismissed after the listener returns.
									onFirstButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.custom_dialog_btn1).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (secondButtonText != null) {
				((Button) layout.findViewById(R.id.custom_dialog_btn2))
						.setText(secondButtonText);
				if (onSecondButtonClickListener != null) {
					((Button) layout.findViewById(R.id.custom_dialog_btn2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Reports BUTTON_NEGATIVE, then dismisses the dialog, in the
									// same order as the first button.
									onSecondButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.custom_dialog_btn2).setVisibility(
						View.GONE);
			}
			
			// The logo and separator are shown unless the matching hide call was made on this
			// builder.
			View logo = layout.findViewById(R.id.custom_dialog_logo);
			if (hideLogo) {
				logo.setVisibility(View.GONE);
			} else {
				logo.setVisibility(View.VISIBLE);
			}
			
			View separater = layout.findViewById(R.id.custom_dialog_separater);
			if (hideSeparater) {
				separater.setVisibility(View.GONE);
			} else {
				separater.setVisibility(View.VISIBLE);
			}
			
            //Show the message box if any message passed
            if (message != null) {
            	// The message view is touched only when a message is set; otherwise it keeps its
            	// visibility from the layout.
            	TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message); 
            	messageView.setVisibility(View.VISIBLE);
            	messageView.setText(message);
            }
            
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
