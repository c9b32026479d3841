/*
 * Holds one permission: its full name, the name and package split out of it, its protection-level
 * text, a description, an enabled flag and a numeric protection score. It is filled either by
 * InitLine, from a tab-separated text row, or by InitURI, which asks PackageManager; both map the
 * level to a score from Constants. The is-predicates and getOrder read only that score.
 */
package org.brasalin.sprotect;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

public class PerInfo {
    String sURI = "";
    String sPacket = "";
    String sName = "";
    String sProtectionLevel = "";
    String sDesc = "";
    boolean bEnable = true;

    /**
     * Stays 0 when InitLine or InitURI rejects the name, or when InitURI gets a null
     * PackageManager.
     */
    int iProtectionScore = 0;

    /**
     * Subtracting from the maximum means an ascending sort puts higher-scored permissions first.
     */
    public int getOrder() {
        return Constants.PERMISSION_MAXIMUM_SCORE - iProtectionScore;
    }


    /**
     * Unlike the other predicates this uses >=, so any score at or above
     * PERMISSION_SIGNATURE_SCORE counts.
     */
    public boolean isSignature() {
        return (iProtectionScore >= Constants.PERMISSION_SIGNATURE_SCORE);
    }

    public boolean isDangerous() {
        return (iProtectionScore == Constants.PERMISSION_DANGEROUS_SCORE);
    }

    public boolean isUnknown() {
        return (iProtectionScore == Constants.PERMISSION_UNKNOWN_SCORE);
    }

    public boolean isNormal() {
        return (iProtectionScore == Constants.PERMISSION_NORMAL_SCORE);
    }


    public boolean isEnable() {
        return bEnable;
    }

    public void setState(boolean bState) {
        bEnable = bState;
    }

    /**
     * The last dot-separated part, with underscores turned into spaces:
     * "android.permission.READ_CONTACTS" gives "READ CONTACTS". An empty sURI splits to one empty
     * string and gives "".
     */
    public String getName() {
        String[] s = sURI.split("\\.");
        String sName = "";
        if (s.length > 0) sName = s[s.length - 1].replace("_", " ");
        return sName;
    }

    /**
     * The first dot-separated part, so "android.permission.CAMERA" gives "android".
     */
    public String getPacket() {
        String[] s = sURI.split("\\.");
        String sPacket = "";
        if (s.length > 0) sPacket = s[0];
        return sPacket;
    }

    public String getURI() {
        return sURI;
    }

    /**
     * Needs at least five tab-separated columns: column 0 is the name, column 2 the level text and
     * column 4 a number. Columns 1 and 3 are ignored. A header row with "URI" in column 0, an
     * empty name or a short row clears sURI and is only logged.
     */
    public void InitLine(String sLine) {
        String[] s = sLine.split("\\t");

        sURI = s[0].trim();
        if (sURI.isEmpty() || sURI.equals("URI") || s.length <= 4) {
            sURI = "";
            Log.d("Wrong Format", sLine);
            return;
        }

        sProtectionLevel = s[2].trim();
        // Column 4 must parse as an integer, or NumberFormatException is thrown. Its value is then
        // replaced by InitScore, which scores from the level text.
        iProtectionScore = Integer.parseInt(s[4].toLowerCase().trim());

        sName = getName();

        sPacket = getPacket();

        InitScore();
    }

    /**
     * Matches the level text ignoring case, so "dangerous" and "DANGEROUS" score the same; any
     * other text scores as unknown. It is skipped for a rejected name, which then keeps its score.
     */
    public void InitScore() {
        if (sURI.isEmpty() || sURI.equals("URI")) return;

        if (sProtectionLevel.equalsIgnoreCase("SYSTEM|SIGNATURE")) iProtectionScore = Constants.PERMISSION_SYSTEM_SIGNATURE_SCORE;
        else if (sProtectionLevel.equalsIgnoreCase("SIGNATURE")) iProtectionScore = Constants.PERMISSION_SIGNATURE_SCORE;
        else if (sProtectionLevel.equalsIgnoreCase("DANGEROUS")) iProtectionScore = Constants.PERMISSION_DANGEROUS_SCORE;
        else if (sProtectionLevel.equalsIgnoreCase("NORMAL")) iProtectionScore = Constants.PERMISSION_NORMAL_SCORE;
        else {
            //UNKNOWN
            iProtectionScore = Constants.PERMISSION_UNKNOWN_SCORE;

        }
    }

    /**
     * A null PackageManager leaves the level as "" and the score unchanged. An unknown permission
     * name is caught and scored as unknown.
     */
    public void InitURI(PackageManager PM, String sReqURI) {
        sURI = sReqURI;

        if (sURI.isEmpty() || sURI.equals("URI")) {
            sURI = "";
            Log.d("Wrong Format", sReqURI);
            return;
        }

        sName = getName();
        sPacket = getPacket();

        PermissionInfo perInfo = null;

        try {
            if (PM != null) perInfo = PM.getPermissionInfo(sReqURI, PackageManager.GET_META_DATA);
            if (perInfo != null) {
                sDesc = perInfo.loadLabel(PM).toString();
                // The description replaces the label when PackageManager has one; otherwise the
                // label is kept.
                if (perInfo.loadDescription(PM) != null) sDesc = perInfo.loadDescription(PM).toString();

                // Masking with PROTECTION_MASK_BASE drops the extra flag bits, so a level such as
                // signature plus privileged still matches the SIGNATURE case.
                switch (perInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) {
                    case PermissionInfo.PROTECTION_DANGEROUS: {
                        sProtectionLevel = "DANGEROUS";
                        iProtectionScore = Constants.PERMISSION_DANGEROUS_SCORE;
                    }
                    break;

                    case PermissionInfo.PROTECTION_NORMAL: {
                        sProtectionLevel = "NORMAL";
                        iProtectionScore = Constants.PERMISSION_NORMAL_SCORE;
                    }
                    break;

                    case PermissionInfo.PROTECTION_SIGNATURE: {
                        sProtectionLevel = "SIGNATURE";
                        iProtectionScore = Constants.PERMISSION_SIGNATURE_SCORE;
                    }
                    break;

                    case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM: {
                        sProtectionLevel = "SYSTEM|SIGNATURE";
                        iProtectionScore = Constants.PERMISSION_SYSTEM_SIGNATURE_SCORE;
                    }
                    break;

                    default: {
                        sProtectionLevel = "UNKNOWN";
                        iProtectionScore = Constants.PERMISSION_UNKNOWN_SCORE;
                    }
                    break;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            sProtectionLevel = "UNKNOWN";
            iProtectionScore = Constants.PERMISSION_UNKNOWN_SCORE;

        }
    }


}
