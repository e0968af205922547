package oracle.spatial.ws.cache;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class handles the exceptions specific to the Cache Engine.
 */
public class CacheException extends Exception {

 /**
  * The specific code to be handled
  *
  */
  public String code = "";

 /**
  * The original exception object
  *
  */
  public Throwable origException = null;

 /**
  * Default constructor for the CacheException object
  *
  */
  public CacheException() {
  }

 /**
  * Constructor for the CacheException object
  *
  * @param origException Exception that triggered the current CacheException.
  */
  public CacheException(Throwable origException) {
    // No message is set here, so getMessage returns null and toString begins with "Message:null".
    this.origException = origException;
  }

 /**
  * Constructor for the CacheException object
  *
  * @param message Additional message that details the cause of the exception.
  */
  public CacheException(String message) {
    super(message);
  }

 /**
  * Constructor for the CacheException object
  *
  * @param message Additional message that details the cause of the exception.
  * @param origException Exception that triggered the current CacheException.
  */
  public CacheException(String message, Throwable origException ) {
    super(message);
    this.origException = origException;
  }

 /**
  * Constructor for the CacheException object
  *
  * @param code Error code
  * @param message Additional message that details the cause of the exception.
  * @param origException Exception that triggered the current CacheException.
  */
  public CacheException(String code, String message, Throwable origException) {
    super(message);
    // The other constructors leave code as "", so getCode returns null only when null is passed
    // here.
    this.code = code;
    this.origException = origException;
  }

 /**
  * This gets the Error code associated with this CacheException
  *
  * @return The Error code associated to this CacheException
  */
  public String getCode() {
    return code;
  }

 /**
  * Prints the stack trace of the original exception (if set)
  * otherwise prints the stack trace of this exception
  */
  public void printStackTrace() {
    // Goes through the PrintStream overload below, so when an original exception is set, its trace
    // is printed in place of this one's.
    this.printStackTrace(System.err);
  }

 /**
  * Prints the stack trace of the original exception (if set)
  * preceded by the description of this exception.
  *
  * @param pw Writer to print to
  */
  public void printStackTrace(PrintWriter pw) {
    if (this.origException == null)
      super.printStackTrace(pw);
    else {
      // Holding the writer's lock keeps the header line and the original trace together for other
      // writers that lock the same object.
      synchronized (pw) {
        pw.println(this);
        this.origException.printStackTrace(pw);
      }
    }
  }

 /**
  * Prints the stack trace of the original exception (if set)
  * preceded by the description of this exception.
  *
  * @param ps Stream to print to
  */
  public void printStackTrace(PrintStream ps) {
    if (this.origException == null)
      super.printStackTrace(ps);
    else {
      synchronized (ps) {
        ps.println(this);
        this.origException.printStackTrace(ps);
      }
    }
  }

 /**
  * This is the toString() method for this class of exceptions
  *
  * @return String message of the exception.
  */
  public String toString() {
    // A null message prints as "Message:null". The original exception adds only its toString, not
    // its stack trace.
    String toReturn = "Message:" + getMessage() + "\n";
    if (this.origException != null) {
      toReturn += "Original exception :\n" + this.origException.toString();
    }
    return toReturn;
  }
}
