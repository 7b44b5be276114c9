// Stand-in for the JY OBU SDK's link states (etc.obu.data.ConnectStatus), as ObuInterface reports them.
package etc.obu.data;

public enum ConnectStatus {
	DISCONNECTED,
	SERVICES_DISCOVERED
}
