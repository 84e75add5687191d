/*
 * Serves XML that describes hotfix packages over HTTP GET. init builds one CompositDumper from the
 * data and root directories derived from the context's real path. doGet logs the request, then
 * chooses local or remote output by servlet path. The local path writes the packages found on this
 * server. The remote path requires an Authorization header and passes it on to the remote dump.
 * The dumper is created once and shared by all requests.
 */
package cg.cz.container;

import cg.cz.server.CachedMxxFileFactory;
import cg.cz.server.CompositDumper;
import cg.cz.support.SystemHelper;
import cg.cz.support.WarPathResolver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeMessengerServlet extends HttpServlet {

	private final Logger logger = LoggerFactory.getLogger(UpgradeMessengerServlet.class);

	private static final long serialVersionUID = 1L;
	/**
	 * Created in init and used by every doGet; it is null until init has run.
	 */
	private CompositDumper dumper;

	@Override
	public void init(ServletConfig config) throws ServletException {
		logger.debug(String.format("+init"));

		super.init(config);

		CachedMxxFileFactory factory = new CachedMxxFileFactory();

		WarPathResolver warPathResolver = new WarPathResolver();
		// getRealPath("") gives the filesystem directory of the deployed context; the container
		// may return null when it cannot map the context to a directory.
		String warPath = config.getServletContext().getRealPath("");
		logger.debug(String.format("REALPATH|%s", warPath));
		warPathResolver.setWarPath(warPath);

		// Both directories come from the same resolved path: the data directory drives package
		// scanning and the remote cache location, and the root directory goes to the Schrinker
		// inside CompositDumper.
		Path cgmserverDataDir = SystemHelper.getDataPath(warPathResolver.ResolveWarPath());

		Path cgmserverDir = SystemHelper.getRootPath(warPathResolver.ResolveWarPath());

		this.dumper = new CompositDumper(cgmserverDir, cgmserverDataDir, factory);

		logger.debug(String.format("-init"));
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		logger.info("+doGet");
		logger.info(String.format("getServletPath:%s", request.getServletPath()));
		logger.info(String.format("getRequestURI:%s", request.getRequestURI()));
		logger.info(String.format("getContextPath:%s", request.getContextPath()));
		logger.info(String.format("getPathInfo:%s", request.getPathInfo()));
		logger.info(String.format("getRequestURL:%s", request.getRequestURL()));
		logger.info(String.format("getQueryString:%s", request.getQueryString()));

		// The servlet API allows getHeaderNames to return null when the container forbids header
		// access, hence the check.
		Enumeration<String> headerNames = request.getHeaderNames();
		if (headerNames != null) {
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				// credentials are not written to the log
				String headerValue = "Authorization".equalsIgnoreCase(headerName) ? "***"
						: request.getHeader(headerName);
				logger.debug(String.format("Header - %s:%s", headerName, headerValue));
			}
		}

		try {
			// Set before dispatch so that both XML outputs use it; the 401 branch replaces it with
			// plain text.
			response.setContentType("text/xml;charset=UTF-8");

			// Dispatch is by exact servlet path; any other path gets an empty body with the
			// default status.
			if ("/upgradelocal.php".equals(request.getServletPath())) {
				this.dumper.dumpLocal(request.getScheme(), request.getServerName(), request.getServerPort(),
						response.getWriter());
			} else if ("/upgrade.php".equals(request.getServletPath())) {
				String authorization = request.getHeader("Authorization");
				// An absent or empty header gets a Basic challenge instead of a remote fetch,
				// prompting the client to retry with credentials; otherwise the header value is
				// passed on unchanged.
				if (authorization == null || authorization.length() == 0) {
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					response.setHeader("WWW-Authenticate", "Basic realm=\"Upgrade\"");
					response.setContentType("text/plain; charset=iso-8859-1");
					response.getWriter().write("Authorization Required");
				} else {
					this.dumper.dumpRemote(request.getScheme(), request.getServerName(), request.getServerPort(),
							response.getWriter(),
							authorization);
				}
			}
		} catch (Exception e) {
			// Any failure, including the checked XML and I/O exceptions from the dumper, is
			// rethrown as a ServletException so the container reports it.
			e.printStackTrace();

			throw new ServletException(e != null ? e.getMessage() : e.getClass().toString(), e);
		}

		logger.info("-doGet");
	}

}
