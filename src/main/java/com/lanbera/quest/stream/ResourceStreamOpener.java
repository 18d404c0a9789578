package com.lanbera.quest.stream;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import com.lanbera.quest.util.Loggers;
import org.apache.commons.logging.Log;

/**
 * <p/>
 * The ResourceStreamOpener implements the StreamSource interface to provide
 * access to Java resource streams in web Applets and in web Applications
 * (via ClassLoader logic), falling back to the Applet code base URL.
 * </p>
 */
public class ResourceStreamOpener implements StreamSource {

    /**
     * The log facility
     */
    private Log log = Loggers.getLogger(ResourceStreamOpener.class);

    /**
     * A flag that tells if debug logging is enabled
     */
    private boolean debugEnabled;

    /**
     * The applet providing the code base URL.
     */
    private Applet applet;

    /**
     * Constructor. Pass in null to ignore the Applet code base URL.
     */
    public ResourceStreamOpener(Applet applet) {
        this.applet = applet;
        // The debug level is read once here; later changes to the logger level are not seen.
        debugEnabled = log.isDebugEnabled();
    }

    /**
     * Open the stream for reading. Class loaders are tried first, then the
     * code base URL.
     */
    public InputStream openStream(String spec) throws IOException {
        // Every source below returns an unbuffered stream; buffering is added once here.
        return new BufferedInputStream(openFromSources(spec, spec));
    }

    /**
     * Internal method used to try to open the stream from various sources,
     * retrying once with a leading slash. Throws an IOException naming the
     * originally requested path if all sources fail.
     */
    private InputStream openFromSources(String spec, String modified) throws IOException {

        InputStream input;

        try {

            if( debugEnabled) {
            	log.debug("Request for stream: "+spec+" (thread: " + Thread.currentThread().getName() + ")");
        	}

            input = null;

            // First check for class loader stream

            ClassLoader loader = getClass().getClassLoader();
            // getClassLoader can return null, in which case only the system class loader and the
            // code base are tried.
            if (loader != null) {
                if (debugEnabled) {
                    log.debug("Requesting resource stream \"" + spec + "\" from class loader " + loader);
                }
                String err1 = "";
                try {
                    // Each source catches every Throwable and keeps only its message, so a failing
                    // source falls through to the next one; the messages appear only in debug
                    // output.
                    input = loader.getResourceAsStream(spec);
                } catch (Throwable t) {
                    if (debugEnabled) {
                        log.debug(t.getMessage(), t);
                    }
                    err1 = t.getMessage();
                }
                if (input != null) {
                    if (debugEnabled) {
                        log.debug("Resource stream \"" + spec + "\" found by class loader " + loader);
                    }
                    return input;
                }
                if (debugEnabled) {
                    log.debug("Failed to open stream for " + spec + " using class loader " + loader + ". " + err1);
                }

                // Second check for resource URL within class loader

                if (debugEnabled) {
                    log.debug("Requesting resource URL \"" + spec + "\" from class loader " + loader);
                }
                String err2 = "";
                try {
                    // A second try through the resource URL; a failure in url.openStream is caught
                    // like the other sources.
                    URL url = loader.getResource(spec);
                    if (url != null) {
                        input = url.openStream();
                    }
                } catch (Throwable t) {
                    if (debugEnabled) {
                        log.debug(t.getMessage(), t);
                    }
                    err2 = t.getMessage();
                }
                if (input != null) {
                    if (debugEnabled) {
                        log.debug("Resource URL \"" + spec + "\" found by class loader " + loader);
                    }
                    return input;
                }
                if (debugEnabled) {
                    log.debug("Failed to open URL for " + spec + " using class loader " + loader + ". " + err2);
                }
            } else {
                if (debugEnabled) {
                    log.debug("Class loader is not available.");
                }
            }

            // Third check for system resource stream

            if (debugEnabled) {
                log.debug("Requesting resource stream \"" + spec + "\" from system class loader.");
            }
            String err3 = "";
            try {
                input = ClassLoader.getSystemResourceAsStream(spec);
            } catch (Throwable t) {
                if (debugEnabled) {
                    log.debug(t.getMessage(), t);
                }
                err3 = t.getMessage();
            }
            if (input != null) {
                if (debugEnabled) {
                    log.debug("Resource stream \"" + spec + "\" found by system class loader.");
                }
                return input;
            }
            if (debugEnabled) {
                log.debug("Failed to open stream for " + spec + " using system class loader. " + err3);
            }

            // Fourth check for system resource URL

            if (debugEnabled) {
                log.debug("Requesting resource URL \"" + spec + "\" from system class loader.");
            }
            String err4 = "";
            try {
                URL url = ClassLoader.getSystemResource(spec);
                if (url != null) {
                    input = url.openStream();
                }
            } catch (Throwable t) {
                if (debugEnabled) {
                    log.debug(t.getMessage(), t);
                }
                err4 = t.getMessage();
            }
            if (input != null) {
                if (debugEnabled) {
                    log.debug("Resource URL \"" + spec + "\" found by system class loader.");
                }
                return input;
            }
            if (debugEnabled) {
                log.debug("Failed to open URL for " + spec + " using system class loader. " + err4);
            }

            // Finally, go to the (optional) code base

            if( debugEnabled) {
            	log.debug("Trying to open stream for " + spec + " using URL.");
        	}

            URL url = null;
            String errUrl = "";
	        try {
                // With a null applet this throws and is caught like any other failure, so passing
                // null just skips the code base source.
                url = new URL(applet.getCodeBase(), spec);
                input = url.openStream();
	        } catch( Throwable t) {
	            if( debugEnabled) {
	                log.debug( t.getMessage(), t);
	            }
	            errUrl = t.getMessage();
	       }
		
	       if( input != null) {
	           if( debugEnabled) {
		            log.debug("Opened stream for " + spec + " using URL " + url);
		        }
	            return input;
	        } else {
		        if( debugEnabled) {
		            log.debug("Failed to open stream for " + spec + " using URL " + url + ". " + errUrl);
		        }
	    	}

	    	// Give up, no stream...
	    	if (spec.startsWith("/")) {
	            throw new IOException("Failed to open file for read: " + modified);
	        } else {
				// Try again with spec that starts with a slash
	  	        log.debug("Now requesting: /" + spec);
	            return openFromSources("/" + spec, modified);
	        }
        } catch (IOException ioe) {
            if (debugEnabled) {
                log.debug(ioe.getMessage(), ioe);
            }
            throw ioe;
        } catch (Throwable t) {
            if (debugEnabled) {
                log.debug(t.getMessage(), t);
            }
            throw new IOException(t.getMessage());
        }
    }

}
