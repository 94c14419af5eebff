package by.solledex.core.internet;

import by.solledex.core.datastore.Endpoint;

import java.io.InputStream;

/**
 * Response from an internet request.
 */
public interface InternetResponse {
   Endpoint getEndpoint ();

   /**
    * This is compared against STATUS.NOT_MODIFIED and NO_CONTENT to skip caching.
    */
   Internet.STATUS getStatusCode ();

   /**
    * Only SUCCESS makes the callback's done() receive true.
    */
   RESPONSE getResponseCode ();

   String getContentType ();

   /**
    * Attempt to get a copy of the input stream.  Using this method requires that the connection be open and active when calling.  Then once called,
    * the prior request object should be referenced and any input/output or any other system related resources freed up.  This approach avoids storing
    * the entire content in memory when transferring large amounts of data.
    */
   InputStream getStream ();

   char[] getBinaryContent ();

   /**
    * Content of the response - may be empty.
    */
   StringBuilder getContent ();

   /**
    * The original request.
    */
   Request getRequest ();

   enum RESPONSE {
      SUCCESS,
      FAILED,
      ERROR,
      UNAUTH
   }
}
