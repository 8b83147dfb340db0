/*
 * Lists the SMTP connection modes. Each constant pairs a numeric code, which SMTPProperties stores
 * in smtpTransport, with a default port. get scans the constants to map a code back to one and
 * returns null for an unknown code. Because of the JsonFormat shape, Jackson writes each constant
 * as an object built from its getters.
 */
package components.common.mail.smtp;

import com.fasterxml.jackson.annotation.JsonFormat;

import components.common.locale.ThreadLocalizer;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SMTPTransports
{
	SMTP(1, 25),
	SSL(2, 465),
	TLS(3, 587),
	TLS_SSL(4, 587);

	private int value;
	private int port;

	public int getValue()
	{
		return this.value;
	}

	public String getName()
	{
		return this.name();
	}

	public String getDisplayValue()
	{
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	public int getPort()
	{
		return this.port;
	}

	public int getXvalue()
	{
		return this.port;
	}

	SMTPTransports(int value, int port)
	{
		this.value = value;
		this.port = port;
	}

	public static SMTPTransports get(int value)
	{
		for (SMTPTransports transport : SMTPTransports.values())
		{
			if (transport.value == value)
			{
				return transport;
			}
		}
		return null;

	}
}
