/*
 * Holds three integer resource identifiers as public static fields that can be reassigned.
 */
package resources;

public abstract class ResourceIds {
	public static int firstId = 2131296581;
	public static int secondId = 2131296893;
	public static int thirdId = 2131296989;
}
