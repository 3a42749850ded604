/* Working replacement of the policy manager library (outside code), with the members this plug-in calls. */
package oracle.wsm.policy.model;

public interface IProperty {
	/** Whether a property must be given, may be given, or is fixed. */
	enum CONTENT_TYPE_ENUM {
		required, optional, constant
	}

	String getName();

	String getDescription();

	String getValue();

	String getDefaultValue();

	String getType();

	CONTENT_TYPE_ENUM getContentType();
}
