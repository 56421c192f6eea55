package com.pelsalia.interfaces;

/**
 * Told which button of a CustomDialogBox was pressed and what the dialog was for.
 */
public interface DialogResponse {
    void processFinish(boolean success, boolean isRateUs, boolean isFavourite, boolean isInvite,
                       String link, int position);
}
