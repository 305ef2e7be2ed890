package de.mirorix.views;

import android.graphics.Color;

import de.mirorix.alpregio.Emsland.R;

/**
 * An immutable rating made of a label resource, a display colour and a level from 0 (unsafe) to 5
 * (very good).
 */
public class PasswordStrength {
	private int labelRes;
	private int color;
	private int level;

	private PasswordStrength(final int labelRes, final int color,
			final int level) {
		this.labelRes = labelRes;
		this.color = color;
		this.level = level;
	}

	public static PasswordStrength createUnsafe() {
		return new PasswordStrength(R.string.Passwort_unsicher,
				Color.parseColor("#cdcdcd"), 0);
	}

	/**
	 * An empty password gives level 0. The score bands are below 20, 40, 60 and 80, then 80 and
	 * above. For "abc": 3×4=12, minus 3 for letters only, gives 9, which is very weak. A null
	 * password throws.
	 */
	public static PasswordStrength fromPassword(final String password) {
		int score = computeScore(password);
		return password.length() == 0 ? PasswordStrength.createUnsafe() : score< 20 ? PasswordStrength.createVeryWeak() : score <40 ? PasswordStrength.createWeak() : score <60 ? PasswordStrength.createModerate() : score <80 ? PasswordStrength.createGood() :PasswordStrength.createVeryGood();
	}
	
	/**
	 * Adds length×4 and the class bonuses, subtracts the deductions, then clamps to 0..100. For
	 * "Abc1": 16, plus 6 uppercase, plus 4 lowercase, plus 4 digit, gives 30, which is weak.
	 */
	private static int computeScore(String password){
		if (password == null || password.length() == 0) {
			return 0;
		}

		 int nScore  = 0;
		    
		// password length      
	    nScore = password.length()*  4;
	    
	    int nAlphaUC = 0;
	    int nAlphaLC = 0;
	    int nNumber = 0;
	    int nSymbol = 0;
	    int nMidChar = 0;
	    int nRepInc = 0;
	    int nRepChar = 0;
	    int nConsecAlphaUC = 0;
	    int nConsecAlphaLC = 0;
	    int nConsecNumber = 0;
	    boolean bCharExists = false;
	    
	    int nMultMidChar = 2;
	    int nMultNumber = 4;
	    int nMultSymbol = 6;
	
		String sLastUpper = "", sLastLower = "", sLastDigit = "";
	 
	    // Loop through string to increase substring score
	    for (int i=0; i<password.length();i++)
	    {
	        // Umlauts and ß count as letters. The underscore falls in no class, while other
	        // non-ASCII letters count as symbols.
	        String sChar = password.substring(i, i+1);
	        if ("ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ".contains(sChar))
	        {
	            // same uppercase letter as the previous uppercase letter
	            if (sLastUpper.length()>0 && sLastUpper.equals(sChar)){
	                nConsecAlphaUC++;
	            }	           
	            sLastUpper = sChar;
	            nAlphaUC++;
	        }
	        else if  ("abcdefghijklmnopqrstuvwxyzäöüß".contains(sChar))
	        {
	        	// same lowercase letter as the previous lowercase letter
	        	if (sLastLower.length()>0 && sLastLower.equals(sChar)){
	                nConsecAlphaLC++;
	            }	           
	            sLastLower = sChar;
	        	nAlphaLC++;
	            }
	        else if ("0123456789".contains(sChar))
	        {
	            // Digits and symbols earn the middle bonus only when they are neither first nor
	            // last.
	            if (i>0 && i<(password.length()-1)){
	                nMidChar++;
	            }
	            // same digit as the previous digit
	            if (sLastDigit.length()>0 && sLastDigit.equals(sChar)){
	                nConsecNumber++;
	            }	           
	            sLastDigit = sChar;
	            nNumber++;
	        }
	        else if(sChar.matches("[^a-zA-Z0-9_]"))
	        {
	            if (i>0 && i<(password.length()-1)){
	                nMidChar++;
	            }	            
	            nSymbol++;
	        }
	        // Internal loop through password to check for repeat characters
	        bCharExists = false;
	        // Each character is compared with every other, so the cost grows with the square of
	        // the length.
	        for (int j=0; j<password.length();j++){
		            if (password.charAt(i)==password.charAt(j) && i!=j) // repeat character exists
		            {
		                bCharExists = true;
		                            
		                /*  
		                    Calculate icrement deduction based on proximity to identical characters
		                    Deduction is incremented each time a new match is discovered
		                    Deduction amount is based on total password length divided by the
		                    difference of distance between currently selected match
		                 */         
		                nRepChar += Math.abs(password.length()/(j-i));   
		            }
		        }
		            
		        // Scale the deduction by the number of remaining unique characters
		        if (bCharExists) 
		        {
		            nRepInc++;
		            int nUnqChar = password.length() - nRepInc;
		            // Both operands are int, so the quotient is truncated before Math.ceil. For
		            // example, 7/2 gives 3.
		            nRepChar = (int) (nUnqChar > 0 ? Math.ceil(nRepChar / nUnqChar) : Math.ceil(nRepChar));
		        }
	    }
	    
	    // The uppercase bonus applies only when other classes are present: (length − uppercase
	    // count) × 2.
	    if (nAlphaUC > 0 && nAlphaUC <password.length()){
	        nScore = (int) (nScore + ((password.length() - nAlphaUC) *2));        
	    }
	    if (nAlphaLC > 0 && nAlphaLC < password.length()){
	        nScore = (nScore + ((password.length() - nAlphaLC) *2));        
	    }
	    // Digits earn 4 each only when the password is not all digits.
	    if (nNumber > 0 && nNumber < password.length()){
	        nScore = (nScore + (nNumber *nMultNumber));
	    }
	    if (nSymbol > 0){
	        nScore = (nScore + (nSymbol *nMultSymbol));
	    }
	    if (nMidChar > 0){
	        nScore = (nScore + (nMidChar*nMultMidChar));
	    }

	    // Point deductions for poor practices
	    if ((nAlphaLC > 0 || nAlphaUC > 0) &&  nSymbol == 0 &&  nNumber == 0){  // Only Letters
	        // A password made only of underscores matches neither deduction.
	        nScore = (int) (nScore - password.length());
	    }
	    if (nAlphaLC == 0 && nAlphaUC == 0 &&  nSymbol == 0 &&  nNumber > 0){  //Only Numbers
	        nScore = (int) (nScore - password.length());            
	    }
	    if (nRepInc > 0){  //Same character exists more than once
	        nScore = (int) (nScore - nRepChar);            
	    }
	    if ( nConsecAlphaUC > 0 ){
	        nScore = nScore - (nConsecAlphaUC *2); // Repeated uppercase letters exist
	    }
	    if ( nConsecAlphaLC > 0 ){
	        nScore = nScore - (nConsecAlphaLC*2); // Repeated lowercase letters exist
	    }
	    if ( nConsecNumber > 0 ){
	        nScore = nScore - (nConsecNumber*2); // Repeated digits exist
	    }
	    
	    // Clamp the score to 0..100
	    if (nScore > 100)
	    {
	        nScore = 100;
	    }
	    else if (nScore < 0)
	    {
	        nScore=0;
	    }

	    return nScore;
	}

	public static PasswordStrength createVeryWeak() {
		return new PasswordStrength(R.string.Passwort_sehr_schwach,
				Color.parseColor("#ad0f03"), 1);
	}

	public static PasswordStrength createWeak() {
		return new PasswordStrength(R.string.Passwort_schwach,
				Color.parseColor("#ffae00"), 2);
	}

	public static PasswordStrength createModerate() {
		return new PasswordStrength(R.string.Passwort_maessig,
				Color.parseColor("#e7ea04"), 3);
	}

	public static PasswordStrength createGood() {
		return new PasswordStrength(R.string.Passwort_gut,
				Color.parseColor("#7ecd22"), 4);
	}

	public static PasswordStrength createVeryGood() {
		return new PasswordStrength(R.string.Passwort_sehr_gut,
				Color.parseColor("#2d8001"), 5);
	}

	public int getLabelRes() {
		return labelRes;
	}

	public int getColor() {
		return color;
	}

	public int getLevel() {
		return level;
	}

}
