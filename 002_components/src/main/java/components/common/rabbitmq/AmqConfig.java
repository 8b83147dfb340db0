/*
 * Holds the broker connection settings, read through getters, each starting at the RabbitMQ
 * client's ConnectionFactory default.
 */
package components.common.rabbitmq;

import com.rabbitmq.client.ConnectionFactory;

/**
 * Connection settings of the message broker; the defaults are the broker client's (local broker).
 */
public class AmqConfig {

	private String userName = ConnectionFactory.DEFAULT_USER;
	private String password = ConnectionFactory.DEFAULT_PASS;
	private String virtualHost = ConnectionFactory.DEFAULT_VHOST;
	private String hostName = ConnectionFactory.DEFAULT_HOST;
	/**
	 * TLS is off by default. The plain and TLS ports are held separately, each at the client
	 * library's default for that transport.
	 */
	private boolean useSSL = false;
	private int portNumber = ConnectionFactory.DEFAULT_AMQP_PORT;
	private int portNumberSSL = ConnectionFactory.DEFAULT_AMQP_OVER_SSL_PORT;

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public String getHostName() {
		return hostName;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public int getPortNumberSSL() {
		return portNumberSSL;
	}
}
