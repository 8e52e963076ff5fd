/*
 * Holds an activity and a listener between calls. requestStatus asks the consent SDK for the
 * status and forwards it. showForm offers two choices, saves the chosen one through the SDK and
 * then forwards it. release drops everything, after which each entry point returns without effect
 * because it checks the activity first.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.aldaren.photocollage.catfacepro.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Wraps the consent SDK: requests the user's consent status, reports it to the listener, and shows
 * the consent form on demand.
 */
public class ConsentManager {
    private Activity activity;
    private ConsentListener listener;
    private AlertDialog formDialog;

    public ConsentManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ConsentListener listener) {
        this.listener = listener;
    }

    public void requestStatus() {
        if (activity == null) {
            return;
        }
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // This goes through notifyListener, so an answer arriving after release reaches
                // nobody.
                notifyListener(consentStatus);
            }
        });
    }

    /**
     * The form asks whether ads may be personalized. The answer is saved and reported.
     */
    public void showForm() {
        // A finishing activity cannot host a new dialog, so the form is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is kept so release can dismiss it.
        formDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_form_title)
                .setMessage(R.string.consent_form_message)
                .setPositiveButton(R.string.consent_form_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button is the personalized choice and the negative button
                        // the non-personalized one.
                        saveStatus(ConsentStatus.PERSONALIZED);
                    }
                })
                .setNegativeButton(R.string.consent_form_non_personalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveStatus(ConsentStatus.NON_PERSONALIZED);
                    }
                })
                .create();
        formDialog.show();
    }

    /**
     * Closes the form and drops the activity and the listener.
     */
    public void release() {
        if (formDialog != null) {
            formDialog.dismiss();
            formDialog = null;
        }
        listener = null;
        // Clearing the activity is what makes later requestStatus, showForm and saveStatus calls
        // return at once.
        activity = null;
    }

    private void saveStatus(ConsentStatus status) {
        if (activity == null) {
            return;
        }
        // The status is stored in the SDK before it is reported, so a listener that reads
        // ConsentInformation sees the new value.
        ConsentInformation.getInstance(activity).setConsentStatus(status);
        notifyListener(status);
    }

    private void notifyListener(ConsentStatus status) {
        // Both must be set, because the location flag is read through the activity.
        if (listener != null && activity != null) {
            listener.onConsentUpdated(status,
                    ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown());
        }
    }
}
