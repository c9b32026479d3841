/*
 * Builds the record of one installed app from the package manager and the app's APK file.
 * initOsApp reads the label, flags and installer, then hashes the APK in a single streaming pass
 * with both MD5 and SHA-256. It then averages the protection scores of the requested permissions
 * that Utils.getPerInfo knows, and picks an order bucket from that score. The predicates only read
 * stored fields, so they hold meaning only after initOsApp has run or after the record is read
 * back from JSON. AppListActivity copies these fields into extras for GrpActivity, and
 * ApplicationAdapter colours rows by order.
 */
package org.brasalin.sprotect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * One installed app as the scan sees it. ComplextSharedPreferences stores the list as JSON, so
 * only plain fields are kept here.
 */
public class AppInfo {
	String packageName = "";
	String appName = "";
	String installerPack;
	String appType = "";
	String sSubjectDN = "";
	String checkSumMD5 = "";
	String checkSumSha256 = "";
	String nameMalware = "";
	boolean bMalware = false;
	boolean bSystem = false;
	boolean bEnable = true;
	/**
	 * Default bucket until initOsApp runs. A disabled app later gets APPLICATION_DISABLE_ORDER,
	 * which none of the three risk predicates match.
	 */
	int order = Constants.APPLICATION_LOW_RISK_ORDER;
	double riskScore = 0;

	public boolean isSystemPackage() {
		return bSystem;
	}

	public boolean isEnablePackage() {
		return bEnable;
	}

	/**
	 * A non-system app with no installer, or one of the two stock package installers, as
	 * GrpActivity.checkThirdApp decides.
	 */
	public boolean isThirdPartyApp() {
		// A null installer counts as third party. Any other installer package makes the app not
		// third party, and a system app never counts.
		return !bSystem && (installerPack == null || installerPack.equals("com.android.packageinstaller")
				|| installerPack.equals("com.google.android.packageinstaller"));
	}

	public boolean isMalware() {
		return bMalware;
	}

	public boolean isHighRiskApp() {
		return order == Constants.APPLICATION_HIGH_RISK_ORDER;
	}

	public boolean isMediumRiskApp() {
		return order == Constants.APPLICATION_MEDIUM_RISK_ORDER;
	}

	public boolean isLowRiskApp() {
		return order == Constants.APPLICATION_LOW_RISK_ORDER;
	}

	/**
	 * Fills every field from the package manager and the APK at sourceDir. riskScore is the mean
	 * permission score as a fraction of PERMISSION_MAXIMUM_SCORE; an app requesting nothing
	 * scores 0.
	 */
	public void initOsApp(ApplicationInfo applicationInfo, PackageManager pm) {
		packageName = applicationInfo.packageName;
		appName = pm.getApplicationLabel(applicationInfo).toString();
		bEnable = applicationInfo.enabled;
		bSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		installerPack = pm.getInstallerPackageName(packageName);
		// Reads the static application context, so SProtectApplication must have set it before any
		// scan calls this.
		appType = SProtectApplication.context.getString(bSystem ? R.string.app_type_system : R.string.app_type_application);

		// Reset first, so a failed read leaves both empty instead of keeping values from an
		// earlier call on the same object.
		checkSumMD5 = "";
		checkSumSha256 = "";
		try (InputStream in = new FileInputStream(applicationInfo.sourceDir)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			int n;
			// Each chunk feeds both digests, so the APK is read only once however large it is.
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
				sha256.update(buffer, 0, n);
			}
			checkSumMD5 = toHex(md5.digest());
			checkSumSha256 = toHex(sha256.digest());
		} catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
			// An unreadable APK keeps empty checksums; the app is still counted.
		}

		// Only permissions that Utils.getPerInfo knows are counted. Unknown ones neither add to
		// the score nor lower the mean.
		int score = 0;
		int count = 0;
		try {
			PackageInfo pack = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
			sSubjectDN = getSubjectDN(pack.signatures);
			if (pack.requestedPermissions != null) {
				for (String permission : pack.requestedPermissions) {
					PerInfo perInfo = Utils.getPerInfo(permission, SProtectApplication.context);
					if (perInfo != null) {
						score += perInfo.iProtectionScore;
						count++;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: three known permissions scoring 3, 1 and 2 with a maximum of 5 give 6 / (5 × 3)
		// = 0.4. Guarding count == 0 avoids dividing by zero, which would give NaN.
		riskScore = count == 0 ? 0 : (double) score / (Constants.PERMISSION_MAXIMUM_SCORE * count);

		// Disabled wins over any score. The thresholds are tested from high to low, so each app
		// lands in exactly one bucket.
		if (!bEnable)
			order = Constants.APPLICATION_DISABLE_ORDER;
		else if (riskScore >= Constants.APPLICATION_HIGH_RISK_THRESHOLE)
			order = Constants.APPLICATION_HIGH_RISK_ORDER;
		else if (riskScore >= Constants.APPLICATION_MEDIUM_RISK_THRESHOLE)
			order = Constants.APPLICATION_MEDIUM_RISK_ORDER;
		else
			order = Constants.APPLICATION_LOW_RISK_ORDER;
	}

	/**
	 * The subject DN of the first signing certificate, or "" where there is none.
	 */
	private static String getSubjectDN(Signature[] signatures) {
		try {
			if (signatures == null || signatures.length == 0)
				return "";
			// Only the first signature is read. Any parse or cast failure falls to the catch and
			// yields "".
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
			return cert.getSubjectDN().toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		// %02x keeps the leading zero and prints a byte unsigned, e.g. 10 becomes "0a" and -1
		// becomes "ff", so each byte gives exactly two characters.
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
