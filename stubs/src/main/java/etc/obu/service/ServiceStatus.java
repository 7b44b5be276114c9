// Stand-in for the JL OBU SDK's call result (etc.obu.service.ServiceStatus): code 0 means OK.
package etc.obu.service;

public class ServiceStatus {
	private final int serviceCode;

	public ServiceStatus(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public int getServiceCode() {
		return serviceCode;
	}
}
