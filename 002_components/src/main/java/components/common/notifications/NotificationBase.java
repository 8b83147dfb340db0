/*
 * Base data for a notification, keeping recipients, subject, a body or body file, up to three
 * attachments, send status and timestamps, mapped for XML and storage. It also pulls a subject
 * template out of an HTML template, reads a body file, checks that the referenced files exist and
 * builds export names from a prefix, an optional group name, the current time and an optional run
 * id.
 */
package components.common.notifications;

import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objects.ReadWriteLockObject;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.RenderType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public abstract class NotificationBase extends ReadWriteLockObject
{
    /**
     * Group 1 is the whole tag and group 2 its inner text; the lazy match stops at the first
     * closing tag and, since dot does not match newlines, the subject must sit on one line.
     */
    private final static String SUBJECTPLACEHOLDER = "(<subject>(.*?)</subject>)";
    private final static java.util.regex.Pattern matchSUBJECTPlaceholder  = Pattern.compile(SUBJECTPLACEHOLDER);

    public String agentId;
    public String notificationId;
    public int notificationType;
    public String recipientGroupId;
    public String recipients;
    public String copyRecipients;
    public String subject;
    public String subjectTpl;
    public String body;
    public String bodyFile;
    public String attachment1;
    public String attachment2;
    public String attachment3;
    public String attachment1Name;
    public String attachment2Name;
    public String attachment3Name;
    public boolean isSend = false;
    public int tryCount = 0;
    public int lines = 0;
    /**
     * New notifications go over SMTP and render as CSV unless told otherwise.
     */
    public int transportType = NotificationTransportTypes.smtp.getValue();
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public java.sql.Timestamp sentDate;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public java.sql.Timestamp createDate;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public java.sql.Timestamp recordTimestamp;
    public boolean cleaned = false;
    public RenderType renderType = RenderType.csv;

    /**
     * Leads every export name built without an explicit prefix argument.
     */
    protected String prefix = "";

    public void updateNotificationId(String notificationId)
    {
        this.notificationId = notificationId;
    }

    protected NotificationBase()
    {
    }

    public NotificationBase(String agentId)
    {
        this.agentId = agentId;
        this.createDate = new Timestamp(new java.util.Date().getTime());
    }

    public String getAttachmentDisplayName(String attachment)
    {
        String path = "";
        String displayName = "";
        // An unknown key leaves path empty, and the name of an empty file path is empty too, so
        // the result is then an empty string.
        switch(attachment)
        {
            case "attachment1":
                path = attachment1;
                displayName = attachment1Name;
                break;
            case "attachment2":
                path = attachment2;
                displayName = attachment2Name;
                break;
            case "attachment3":
                path = attachment3;
                displayName = attachment3Name;
                break;
        }
        // fall back to the file name of the attachment path
        if(StringUtils.isNullOrEmpty(displayName))
        {
            displayName =  (new File(path)).getName();
        }
        return displayName;
    }

    public String getBody(String fileName) throws IOException
    {
        FileInputStream inStream = new FileInputStream(fileName);
        InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
        char[] buffer = new char[1024];
        String content = "";
        int read;
        // Reads UTF-8 text in 1024-character chunks until the reader signals end of stream, then
        // closes both reader and stream.
        while ((read = reader.read(buffer, 0, 1024)) > 0)
        {
            content += new String(buffer, 0, read);
            java.util.Arrays.fill(buffer, '\0');
        }
        reader.close();
        inStream.close();
        return content;
    }

    protected void parseSubjectTplLine(HTMLDoc doc)
    {
        java.util.regex.Matcher matcher = matchSUBJECTPlaceholder.matcher(doc.getTemplate());
        // Only the first subject tag is used; without one, the template and subjectTpl are left as
        // they are.
        if(matcher.find() && matcher.groupCount() == 2)
        {
            subjectTpl = matcher.group(2).trim();
            // Removes every copy of the exact tag text, then the first newline left anywhere in
            // the template. For example "<subject> Hi </subject>\nBody" gives subjectTpl "Hi" and
            // template "Body".
            doc.setTemplate(doc.getTemplate().replace(matcher.group(1), ""));
            doc.setTemplate(doc.getTemplate().replaceFirst("\n",  ""));
        }
    }

    public  String getExportFileName()
    {
        String suffix = ".csv";
        // Excel rendering gives an .xlsx name, every other render type .csv.
        if (renderType == RenderType.excel)
        {
            suffix = ".xlsx";
        }
        return prefix + StringUtils.FormatDateTimeLong(new java.util.Date()) + suffix;
    }

    public  String getExportName()
    {
        return prefix + StringUtils.FormatDateTimeLong(new java.util.Date());
    }

    public  String getExportName(String groupName)
    {
        return prefix + groupName + "_" + StringUtils.FormatDateTimeLong(new java.util.Date());
    }

    public  String getExportName(String prefix, String groupName)
    {
        // The prefix parameter takes the place of the field for this call.
        return prefix + groupName + "_" + StringUtils.FormatDateTimeLong(new java.util.Date());
    }

    public  String getExportFileName(String groupName)
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel)
        {
            suffix = ".xlsx";
        }
        return prefix + groupName + "_" + StringUtils.FormatDateTimeLong(new java.util.Date()) + suffix;
    }

    public  String getExportNameRunId(String prefix, String groupName, String runId)
    {
        // Run-id names use the short date format, while the names without a run id use the long
        // one.
        return prefix + groupName + "_" + StringUtils.FormatDateTimeShort(new java.util.Date()) + "_" + runId;
    }

    public  String getExportNameRunId(String groupName, String runId)
    {
        return prefix + groupName + "_" + StringUtils.FormatDateTimeShort(new java.util.Date()) + "_" + runId;
    }

    public  String getExportFileNameRunId(String runId)
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel)
        {
            suffix = ".xlsx";
        }
        return prefix + StringUtils.FormatDateTimeShort(new java.util.Date()) + "_" + runId + suffix;
    }

    public  String getExportFileNameRunId(String groupName, String runId)
    {
        String suffix = ".csv";
        if (renderType == RenderType.excel)
        {
            suffix = ".xlsx";
        }
        return prefix + groupName + "_" + StringUtils.FormatDateTimeShort(new java.util.Date()) + "_" + runId + suffix;
    }

    public void updateTimestamp()
    {
        this.recordTimestamp = new java.sql.Timestamp(new java.util.Date().getTime());
    }

    public boolean checkBody()
    {
        boolean result = true;
        // With no body file set there is nothing to check, so the result is true.
        if(!StringUtils.isNullOrEmpty(this.bodyFile))
        {
            result &= new File(this.bodyFile).exists();
        }
        return result;
    }

    public boolean checkAttachements()
    {
        // Unset attachments are skipped; the result is false as soon as any set path does not
        // exist, and true when none are set.
        boolean result = true;
        if(!StringUtils.isNullOrEmpty(this.attachment1))
        {
            result &= new File(this.attachment1).exists();
        }
        if(!StringUtils.isNullOrEmpty(this.attachment2))
        {
            result &= new File(this.attachment2).exists();
        }
        if(!StringUtils.isNullOrEmpty(this.attachment3))
        {
            result &= new File(this.attachment3).exists();
        }
        return result;
    }
}
