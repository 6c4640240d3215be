package com.arcsoft.snsalbum.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.snsalbum.R;

/**
 * Dialog that shows update details: title, version name, update notes, optional warning, and up to
 * two buttons.
 */
public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public UpdateDialog(Context context) {
		super(context);
	}
	
    /**
     * Builder class for creating update dialogs.
     */
    public static class Builder {
        private Context context;

        private String title;

        private String message;
        
        private String warning;
        
        private String versionName;

        private View contentView;

        private String positiveButtonText;

        private String negativeButtonText;

        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        /**
         * Constructor using a context for this builder and the dialog it creates.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the message to display.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the resource id of the {@link String} to be the message. Default is to be no text.
         */
        public Builder setMessage(int message) {
            this.message = (String)context.getText(message);
            return this;
        }

        /**
         * Set the resource id of the {@link String} to be the title. Default is the generic title.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the String to be the title. Default is the generic title.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * Set the resource id of the {@link String} to be the version name.
         */
        public Builder setVersionName(int versionName) {
            this.versionName = (String) context.getText(versionName);
            return this;
        }

        /**
         * Set the String to be the version name.
         */
        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
        
        public Builder setWarning(int warning) {
        	this.warning = (String) context.getText(warning);
        	return this;
        }
        
        public Builder setWarning(String warning) {
        	this.warning = warning;
        	return this;
        }

        /**
         * Set a custom content view for the default dialog layout.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * Builds the dialog from the layout. Buttons whose text was never set are hidden, and the
         * content area is filled only from what was set.
         */
        public UpdateDialog create() {
            LayoutInflater
                    inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UpdateDialog
                    dialog = new UpdateDialog(context, R.style.update_dialog);
            View
                    layout = inflater.inflate(R.layout.update_dialog, null);
            // The layout is attached here and set again as the content view below.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.update_dialog_title))
                    .setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.update_dialog_positive_button))
                        .setText(positiveButtonText);
                // With text but no listener, the button still shows but gets no click handler
                // here.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.update_dialog_positive_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener runs before the dismiss, so it can still use
                                    // the dialog.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    if (dialog != null)
                                        dialog.dismiss();
                                }
                            });
                }
            }
            // if no confirm button just set the visibility to GONE
            else {
                layout.findViewById(R.id.update_dialog_positive_button)
                        .setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.update_dialog_negative_button))
                        .setText(negativeButtonText);
                // Same rule as the positive button: with text but no listener, the button shows
                // without a click handler.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.update_dialog_negative_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    if (dialog != null)
                                        dialog.dismiss();
                                }
                            });
                }
            }
            // if no cancel button just set the visibility to GONE
            else {
                layout.findViewById(R.id.update_dialog_negative_button)
                        .setVisibility(View.GONE);
            }
            // set the content message
            if (message != null || versionName != null) {
            	if (versionName != null) {
            		TextView versionTextView = (TextView) layout.findViewById(R.id.update_dialog_version_name);
            		versionTextView.setVisibility(View.VISIBLE);
                    versionTextView.setText(versionName);
            	}
            	if (message != null) {
            		// The tag view is looked up but its visibility is left as the layout sets it.
            		TextView tagTextView = (TextView) layout.findViewById(R.id.update_dialog_updates_tag);
            		TextView updatesTextView = (TextView) layout.findViewById(R.id.update_dialog_updates);
            		updatesTextView.setVisibility(View.VISIBLE);
                    updatesTextView.setText(message);
            	}
            	// The separator between version name and notes appears only when both are present.
            	if(message != null && versionName != null ) {
                	View separater = layout.findViewById(R.id.update_dialog_content_separater);
                	separater.setVisibility(View.VISIBLE);
                }
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.update_dialog_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.update_dialog_content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            // The warning and its separator are shown whatever the content branch above did.
            if (warning != null) {
            	TextView warningTextView = (TextView) layout.findViewById(R.id.update_dialog_wifi_disconnect_warning);
            	warningTextView.setVisibility(View.VISIBLE);
            	warningTextView.setText(warning);
            	View separater = layout.findViewById(R.id.update_dialog_content_separater2);
            	separater.setVisibility(View.VISIBLE);
            }
            
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
