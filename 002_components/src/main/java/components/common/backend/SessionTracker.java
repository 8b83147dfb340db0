/*
 * Gives each new HTTP session its own temporary directory under the base directory passed to the
 * constructor, and stores that directory's absolute path in the session attribute "sessionTemp".
 * When the session is destroyed, that directory is deleted. Both events log the session id at fine
 * level.
 */
package components.common.backend;

import components.base.utils.PathUtils;
import components.base.utils.StringUtils;
import components.common.log.LogManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Class to handle http session events
 */
public class SessionTracker implements HttpSessionListener {

    private String tempDir = "";

    public SessionTracker(String tempDir) {
        this.tempDir = tempDir;
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        try {
            // Files.createTempDirectory needs the base directory to exist already. If it does not,
            // the IOException is caught and the session gets no "sessionTemp" attribute.
            String tmpDir = Files.createTempDirectory(Paths.get(tempDir), "tmp").toAbsolutePath().toString();
            event.getSession().setAttribute("sessionTemp", tmpDir);
        } catch (IOException ex) {
            // the session goes on without a temp directory
        }
        LogManager.logger.getLog().fine("created Session: " + event.getSession().getId());
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        Object sessionTemp = event.getSession().getAttribute("sessionTemp");
        // The attribute is absent when directory creation failed, so null is passed on and no
        // deletion is attempted.
        String tmpDir = sessionTemp != null ? sessionTemp.toString() : null;
        if (!StringUtils.isNullOrEmpty(tmpDir)) {
        	PathUtils.delete(tmpDir, true);
        }
        LogManager.logger.getLog().fine("destroyed Session: " + event.getSession().getId());
    }

}
