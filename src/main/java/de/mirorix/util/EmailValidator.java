package de.mirorix.util;

public class EmailValidator {
    public static boolean isValidEmail(String target) {
        boolean valid = false;
        if (target.length() > 0 && target.contains("@")) {
            if (target.contains(".") && target.lastIndexOf(".") > target.lastIndexOf("@") + 1 && target.lastIndexOf(".") < target.length() - 2) {
                valid = true;
            }
        }
        return valid;
    }
}
