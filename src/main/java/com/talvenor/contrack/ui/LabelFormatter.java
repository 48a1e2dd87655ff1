/*
 * Turns stored integer codes for contact method, owner and priority into localized display strings
 * taken from the context's resources. Values outside the known cases fall back to a default label
 * instead of failing.
 */
package com.talvenor.contrack.ui;

import android.content.Context;

import com.talvenor.contrack.R;

public class LabelFormatter {

    /**
     * For example, 2 gives the email string; 5, a negative value or anything above 5 gives
     * "other".
     */
    public static String getContactMethodLabel(Context context, int method){
        int labelId;
        switch (method){
            case 0:
                labelId = R.string.in_person;
                break;
            case 1:
                labelId = R.string.phone;
                break;
            case 2:
                labelId = R.string.email;
                break;
            case 3:
                labelId = R.string.chat;
                break;
            case 4:
                labelId = R.string.social_network;
                break;
            case 5:
            default:
                labelId = R.string.other;
                break;
        }
        return context.getString(labelId);
    }

    /**
     * Only 1 and 2 are mapped; 0 and every other value give "undefined".
     */
    public static String getOwnerLabel(Context context, int ownerId){
        int stringId;
        switch(ownerId){
            case 1:
                stringId = R.string.me;
                break;
            case 2:
                stringId = R.string.other;
                break;
            default:
                stringId = R.string.undefined;
        }
        return context.getString(stringId);
    }

    public static String getPriorityLabel(Context context, int priorityLevel){
        int stringId;
        // 1 is high and 2 is medium; 0 and any unknown level give low.
        switch (priorityLevel){
            case 1:
                stringId = R.string.high;
                break;
            case 2:
                stringId = R.string.medium;
                break;
            case 0:
            default:
                stringId = R.string.low;
                break;
        }
        return context.getString(stringId);
    }
}
