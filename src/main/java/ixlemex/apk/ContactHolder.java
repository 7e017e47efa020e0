/*
 * Plain holder for a contact's name, number and file name.
 */
package ixlemex.apk;

class ContactHolder {

	String name;
	String number;
	String filename;

}
