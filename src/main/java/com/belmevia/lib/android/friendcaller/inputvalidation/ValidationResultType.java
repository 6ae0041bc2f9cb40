/*
 * Three validation states; create maps a boolean to Valid or Invalid and never yields Idle, which
 * marks a result still pending.
 */
package com.belmevia.lib.android.friendcaller.inputvalidation;

public enum ValidationResultType {
		Valid,
		Invalid,
		Idle,
		;
		public static ValidationResultType create(boolean isValid){
			return isValid ? Valid : Invalid;
		}
		
		public boolean isValid(){
			return this == Valid;
		}
		
		public boolean isIdle(){
			return this == Idle;
		}
		
		public boolean isInvalid(){
			return this == Invalid;
		}
		
}
