/*
 * Holds one recent contact's name, phone and photo path, which defaults to empty.
 */
package ixlemex.apk;

class RecentConatcsHolder {
	 String name;
	 String phone;
	 String FilePath = "";
	 
	public RecentConatcsHolder(){
		
	}

}
