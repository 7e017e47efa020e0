/*
 * Pairs a group's id with its name, both held as text.
 */
package ixlemex.apk;

class GroupHolder
{
	String id;
	String name;
}
