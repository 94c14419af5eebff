package by.solledex.core.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    public enum IS_VALID_EMAIL {
        YES, NO, MAYBE
    }

    /**
     * Exactly six ASCII digits, since matches() must cover the whole input.
     */
    private static final Pattern verificationCodePattern = Pattern.compile("\\d{6}");

    /**
     * @return the number of millis since the epoch as a long
     */
    public static long now() {
        return new Date().getTime();
    }

    public static boolean isSymbol(char c) {
        // Only these punctuation characters count; '@', '#' and backquote are not symbols here.
        if (c == '-' || c == '!' || c == '$' || c == '%' || c == '^' || c == '&' || c == '*' || c == '(' || c == ')' || c == '_' || c == '+' || c == '|' || c == '~' || c == '=' || c == '\'' || c == '{' || c == '}' || c == '[' || c == ']' || c == ':' || c == ';' || c == '?' || c == '"' || c == '<' || c == '>' || c == '.' || c == ',' || c == '\\' || c == '/') {
            return true;
        }

        return false;
    }

    public static final boolean isVerificationCode(CharSequence target) {
        return verificationCodePattern.matcher(target).matches();
    }

    public static final boolean isValidPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // Only 10-character numbers pass, so any country code or separators make it fail.
            if (target.length() != 10){
                return false;
            }
            return Patterns.PHONE.matcher(target).matches();
        }
    }


    /**
     * @param target the email string
     * @return boolean for whether the string satisfies all requirements
     */
    private static boolean isEMailFormatValid(String target) {
        // Rejects null, impossible lengths and any space before the per-character scan.
        if (target == null || target.length() < 5 || target.length() > 254 || target.contains(" ")) {
            //shortest possible case is:  a@b.e
            //max length is 254, spaces are not allowed
            return false;
        }

        char c;
        boolean atSignFound = false;
        boolean dotSignFound = false;
        // True when the previous character in the domain was a dot or the @, so a dot there makes
        // an empty label; staying true at the end rejects a trailing dot.
        boolean suspiciousTrailingHandled = false;
        int i, len;
        len = target.length();

        for (i = 0; i < len; i++) {
            c = target.charAt(i);

            if (!atSignFound) {
                //we haven't found the @ yet, so we're looking at the pre-@ section of the address
                if (c == '@') {
                    //found the @ sign, also do first checks
                    //catch pre-@ section if 0 length
                    if (i == 0) {
                        //invalid; no pre-@ characters
                        return false;
                    }
                    //catch a suspicious case of a dot immediately preceding the @
                    if (target.charAt(i - 1) == '.') {
                        return false;
                    }

                    //pre 'at' section it is ok
                    atSignFound = true;
                    //a dot right after the @ counts as a double period
                    suspiciousTrailingHandled = true;
                }

                //look for suspicious leading dot in pre 'at' section
                if (i == 0 && c == '.') {
                    //invalid leading dot
                    return false;
                }

            } else {  // Post 'at' (post @) section

                //look for double @s
                if (c == '@') {
                    return false;
                }

                if (c == '.') {
                    //record that you found one, you'll need it later
                    dotSignFound = true;

                    if (suspiciousTrailingHandled) {
                        //invalid;this is a double period
                        return false;
                    } else {
                        suspiciousTrailingHandled = true;
                    }
                } else {
                    suspiciousTrailingHandled = false;
                }

            }
        }

        //after final chex, break true if everything is ok
        return (atSignFound && dotSignFound && !suspiciousTrailingHandled);
    }


    public static boolean isPasswordValid(String password) {
        // A null password throws rather than returning false.
        int length = password.length();
        if (length < 6) {
            return false;
        }
        //return false if total length is less than 6
        //require a letter plus a number or a symbol
        boolean containsLetter = false;
        boolean containsNumberOrSymbol = false;

        boolean containsNumber = false;
        boolean containsSymbol = false;
        char c;
        for (int i = 0; i < length; i++) {
            c = password.charAt(i);
            // Character.isLetter accepts letters from any script, not only ASCII.
            if (Character.isLetter(c)) {
                containsLetter = true;
            }
            if (Character.isDigit(c)) {
                containsNumber = true;
            }
            if (Util.isSymbol(c)) {
                containsSymbol = true;
            }
        }
        containsNumberOrSymbol = containsNumber || containsSymbol;

        return containsLetter && containsNumberOrSymbol;
    }


    /**
     * Returns null if the algorithm or key spec is rejected, so callers must check the result.
     */
    public static SecretKey generateKey(char[] passphraseOrPin, byte[] salt) {
        //Number of PBKDF2 hardening rounds to use. Larger values increase
        //computation time.
        final int iterations = 1000;
        //Generate a 256-bit key
        final int outputKeyLength = 256;
        // The same passphrase, salt, 1000 iterations and 256-bit length always give the same key;
        // changing any of them makes older keys unreadable.
        KeySpec keySpec = new PBEKeySpec(passphraseOrPin, salt, iterations, outputKeyLength);
        SecretKeyFactory secretKeyFactory = null;
        SecretKey key = null;
        try {
            secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            key = secretKeyFactory.generateSecret(keySpec);
        } catch (NoSuchAlgorithmException nsae) {
            Log.e(TAG, "Missing Security Algorithm: " + Util.getStackTrace(nsae));
        } catch (InvalidKeySpecException ikse) {
            Log.e(TAG, "Missing Key Spec: " + Util.getStackTrace(ikse));
        }
        return key;
    }

    public static String getStackTrace(Throwable e) {
        StringBuilder returnString = new StringBuilder();
        returnString.append(e.toString() + "\n");
        for (StackTraceElement line : e.getStackTrace()) {
            returnString.append("    at " + line.toString() + "\n");
        }
        // Only the first cause is printed; deeper causes are left out.
        Throwable innerE = e.getCause();
        if (innerE != null) {
            returnString.append(" Caused by: " + innerE.toString() + "\n");
            for (StackTraceElement line : innerE.getStackTrace()) {
                returnString.append("   at " + line.toString() + "\n");
            }
        }
        return returnString.toString();
    }

    public static String whichMethodCalledHere() {
        StringBuilder returnString = new StringBuilder();
        // Frames before this method's own frame are skipped, so the output starts at its caller.
        StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
        boolean pastOwnFrame = false;
        int callerFrames = 0;
        for (StackTraceElement elem : stacktrace) {
            //check to see if you've found the current elem
            if (elem.getMethodName().equals("whichMethodCalledHere")) {
                pastOwnFrame = true;
            } else if (pastOwnFrame) {
                //its a later one in the calling order
                returnString.append(elem.getFileName() + "." + elem.getMethodName() + ":" + elem.getLineNumber() + " / ");
                callerFrames++;
                // Stops after 11 caller frames.
                if (callerFrames > 10) {
                    break;
                }
            }
        }
        return returnString.toString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
            Log.d(TAG, "Package " + packageName + "is not installed.");
        }
        return installed;
    }

    public static char getFilePathSeparator() {
        // pathSeparatorChar separates entries in a path list, such as ':' on Android, not
        // directory names.
        return File.pathSeparatorChar;
    }

    public static final Runnable NoOpRunnable = new Runnable() {
        @Override
        public void run() {
            // nothing is performed
        }
    };

    public static void logMapContents(String TAG, Object map) {
        Log.d(TAG, "Log Map Contents:");
        // Assumes string keys; a map with other key types throws ClassCastException in the loop.
        if (map instanceof MappedPairs || map instanceof Map) {
            Map pairs = (Map) map;
            Set<String> keySet = pairs.keySet();
            for (String key : keySet) {
                Log.d(TAG, "  " + key + " - " + pairs.get(key));
            }
        } else if (map instanceof Bundle) {
            Bundle pairs = (Bundle) map;
            Set<String> keySet = pairs.keySet();
            for (String key : keySet) {
                Log.d(TAG, "  " + key + " - " + pairs.get(key));
            }

        }
    }

    public static <T> List<T> trim(List<T> list, int maxLength) {
        // The sublist is a view backed by the original list, not a copy, when trimming happens.
        return list.size() > maxLength ? list.subList(0, maxLength) : list;
    }

    public static String MD5(String string) {
        String res = "";

        try {
            MessageDigest MD = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            MD.update(string.getBytes());
            byte[] messageDigest = MD.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Each byte becomes two lower-case hex digits, giving a 32-character result.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;

                hexString.append(h);
            }

            res = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Util.getStackTrace(e));
        }

        // Empty string if MD5 is unavailable.
        return res;
    }

    public static int cleanIntegerString(String target) {
        // Keeps only digits, so "-$1,234" gives 1234 and the sign is lost; more than ten digits
        // can overflow int and throw.
        String tmp =  target.replaceAll("[^\\d]", "");
        return tmp.isEmpty()?0:Integer.parseInt(tmp);
    }
}
