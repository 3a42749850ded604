/* Stand-in for the IDE host (the web tools server framework): plain replacement with the members this plug-in calls. */
package org.eclipse.wst.server.core.internal;

public class Messages {
	public static String publishingModule = "Publishing {0}...";
}
