package components.agent.sync;

import java.util.Date;

import javax.mail.Message;

/**
 * A received sync mail to be marked as handled or failed once the mail store pass is done.
 */
public class MarkMailSync {

    /**
     * Both flags start false, so a new entry marks nothing until the pass sets one.
     */
    public boolean markHandled = false;
    public boolean markFailed = false;
    public Date markDate;
    public Message markMessage;
    public String failedText;
}
