/*
 * Owns one RabbitMQ connection for a single agent and three channels that consume the agent's
 * widget, RPC and ticket queues. initInstance connects and registers all consumers, and it
 * publishes the instance only if that succeeds. reinitInstance closes the current connection and
 * builds a fresh instance for the same agent. Queue names and connection details come from the
 * contact client held by AgentManager, so that manager must be initialized and the agent added
 * first. Channels are cancelled and closed only in finalize.
 */
package components.agent.manager;

import com.rabbitmq.client.Channel;

import components.agent.osc3.AmqRPCConsumer;
import components.agent.osc3.AmqTicketConsumer;
import components.agent.osc3.AmqWidgetConsumer;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.rabbitmq.AmqConfig;
import components.common.rabbitmq.AmqConnection;

public class AmqManager {

    /**
     * Null until an initInstance call completes, and null again if a reinitInstance rebuild fails.
     */
    private static AmqManager instance;

    private AmqConnection connection = null;
    private AmqConfig config = null;

    private Channel widgetChannel = null;
    private Channel rpcChannel = null;
    private Channel ticketChannel = null;
    private String agentId = null;

    /**
     * Each queue name is also passed to basicConsume as the consumer tag, which is why finalize
     * cancels by queue name.
     */
    private String widgetQueueName = "";
    private String rpcQueueName = "";
    private String ticketQueueName = "";

    public static AmqManager getInstance() {
        return instance;
    }

    /**
     * Runs only when the garbage collector finalizes the object. Channels are cancelled and closed
     * before the connection, and each only if it is still open.
     */
    @Override
    protected void finalize() throws Throwable {
        /*
         * Close Channels
         */
        if (widgetChannel != null && widgetChannel.isOpen()) {
            widgetChannel.basicCancel(widgetQueueName);
            widgetChannel.close();
        }
        if (rpcChannel != null && rpcChannel.isOpen()) {
            rpcChannel.basicCancel(rpcQueueName);
            rpcChannel.close();
        }
        if (ticketChannel != null && ticketChannel.isOpen()) {
            ticketChannel.basicCancel(ticketQueueName);
            ticketChannel.close();
        }
        /*
         * Close Connection
         */
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
            connection = null;
        }
        super.finalize();
    }

    public static AmqManager initInstance(String agentId, AmqConfig config) throws Exception {
        // A failed setup leaves instance null, so the next call tries again. Once instance is set,
        // later calls ignore their arguments and return the existing instance.
        if (instance == null) {
            AmqManager manager = new AmqManager();
            manager.agentId = agentId;
            manager.config = config;
            try {
                manager.initConsumers();
            } catch (Exception e) {
                // Disconnects whatever was opened before the failure, such as a connection that
                // succeeded before a channel failed to open, then rethrows.
                manager.closeConnection();
                throw e;
            }
            instance = manager;
        }
        return instance;
    }

    /**
     * Needs an earlier successful initInstance because the agent id is read from the current
     * instance. A null config reuses the previous one. instance is cleared first so that
     * initInstance builds a new object instead of returning the old one.
     */
    public static AmqManager reinitInstance(AmqConfig config) throws Exception {
        AmqConfig configUsed = config;
        String agentId = instance.agentId;
        if (config == null) {
            configUsed = instance.config;
        }
        instance.closeConnection();
        instance = null;
        return initInstance(agentId, configUsed);
    }

    private void initConsumers() throws Exception {
        // A null or empty contact number aborts before any connection is opened.
        if (!StringUtils.isNullOrEmpty(AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo)) {
            /*
             * AmqConnection
             */
            connection = new AmqConnection();
            connection.connect(config, agentId, "Agent", AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo,
                    RuntimeUtils.getInstance().getPackage("agent.service").implementationVersion + " Build: " + RuntimeUtils.getInstance().getPackage("agent.service").specificationVendor);
            /*
             * Widget Channel
             */
            widgetChannel = connection.createChannel();
            // For contact number D100 and agent A7 this gives D100_A7_widget; the rpc and ticket
            // queues differ only in their suffix.
            widgetQueueName = AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo + "_" + agentId + "_widget";
            // The false flag turns off auto-acknowledgement, so messages stay unacknowledged until
            // the consumer acks them.
            widgetChannel.basicConsume(widgetQueueName, false, widgetQueueName,
                    new AmqWidgetConsumer(widgetChannel, agentId, AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo));
            /*
             * RPC Channel
             */
            rpcChannel = connection.createChannel();
            rpcQueueName = AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo + "_" + agentId + "_rpc";
            rpcChannel.basicConsume(rpcQueueName, false, rpcQueueName,
                    new AmqRPCConsumer(rpcChannel, agentId, AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo));
            /*
             * Ticket Channel
             */
            ticketChannel = connection.createChannel();
            ticketQueueName = AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo + "_" + agentId + "_ticket";
            ticketChannel.basicConsume(ticketQueueName, false, ticketQueueName,
                    new AmqTicketConsumer(ticketChannel, agentId, AgentManager.getInstance().getContactHandler(agentId).getClient().contactNo));
        } else {
            throw new Exception("DealerNo not set. Unable to initialze Rabbit MQ Consumers");
        }
    }

    /**
     * Disconnect errors are discarded and the field is cleared either way; the channel fields are
     * left untouched.
     */
    public void closeConnection() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                // Nothing to do.
            }
        }
        connection = null;
    }
}
