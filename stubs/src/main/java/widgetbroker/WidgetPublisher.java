// Stand-in for the central side of the status widget on the message broker (Debian's
// rabbitmq-server, localhost:5672, guest/guest as AmqConfig has it). Through the project's
// AmqHandler it declares the exchange <dealerNo>_<serverId> and the agent's queues
// <dealerNo>_<agentId>_widget|rpc|ticket that the agent's consumers read (so run it once before the
// agent starts), and, given a device, publishes that device's widget data from the widget data file
// (the widget service stand-in's, by serial) as an AmqWidgetData message to the widget queue.
package widgetbroker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import components.common.rabbitmq.AmqConfig;
import components.common.rabbitmq.AmqHandler;
import components.common.rabbitmq.AmqWidgetData;
import components.common.widget.WidgetData;

import java.io.File;

public class WidgetPublisher {

	private static final String SERVER_ID = "central";

	/**
	 * @param args dealerNo (the agent's client contact number) agentId [deviceId serial widget data file]
	 */
	public static void main(String[] args) throws Exception {
		AmqHandler amq = new AmqHandler();
		amq.connect(new AmqConfig(), SERVER_ID, "Server", args[0], "stand-in");
		try {
			amq.openChannel();
			amq.setupServerExchangeAmq(args[0], SERVER_ID);
			amq.setupAgentWidgetAmq(args[0], SERVER_ID, args[1]);
			amq.setupAgentRPCAmq(args[0], SERVER_ID, args[1]);
			amq.setupAgentTicketAmq(args[0], SERVER_ID, args[1]);
			System.out.println("Queues of agent " + args[1] + " declared");
			if (args.length > 4) {
				for (JsonNode data : new ObjectMapper().readTree(new File(args[4]))) {
					if (args[3].equals(data.path("serial").asText())) {
						WidgetData widget = new ObjectMapper().treeToValue(data, WidgetData.class);
						amq.sendWidgetMessage(new AmqWidgetData(SERVER_ID, args[0], args[1], args[2], args[3], widget));
						System.out.println("Widget data of " + args[3] + " published");
					}
				}
			}
			amq.closeChannel();
		} finally {
			amq.disconnect();
		}
	}
}
