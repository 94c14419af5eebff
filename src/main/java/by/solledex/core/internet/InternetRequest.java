package by.solledex.core.internet;

import by.solledex.core.datastore.EndpointDefs;

/**
 * General internet information request.  The information provides the endpoint and any post bodies.
 *
 */
public interface InternetRequest extends Runnable {

   /**
    * Interface fields are static, so this is evaluated once and is shared by every implementation.
    * It is not a per-request id.
    */
   final         int id = InternetQueue.getNewRequestId();

   /**
    * The declaration order sets dispatch order in the queue runner, highest priority first.
    */
   enum PRIORITY {
      AUTHENTICATION,
      HIGH,
      NORMAL,
      LOW,
      WIFI_ONLY
   }

   Internet.STATUS getExpectedStatus ();

   boolean setExpectedStatus ( Internet.STATUS status );

   /**
    * Priority settings.  Currently use static import to reference in usage.
    * <p/>
    * <code>import static by.solledex.core.internet.InternetRequest.PRIORITY.*</code>
    * The enum values are def'd above.
    */
   void setPriority ( PRIORITY adjustFromPriority, EndpointDefs.endptTags forEndpoint );

   PRIORITY getPriority ();

   /**
    * @param   minutes   number of minutes to prevent additional requests being set at the same time
    */
   void setCacheMinutes ( int minutes );

   /**
    * If this request is for stuff not on the wallaby server, then there is a domain that defines the location.
    */
   String getDomain ();

   /**
    * Tag of the endpoint this request is for.
    */
   EndpointDefs.endptTags getEndPointTag ();

   /**
    * HTTP request method type.
    */
   Internet.REQ_METHOD getRequestMethod ();

   /**
    * Id of the request.
    */
   int getId ();

   /**
    * Number of retries requested if the response doesn't indicate success.
    */
   void setRetries ( int retries );

   /**
    * Max amount of time waiting for the entire request before timing out
    */
   int getReadTimeout ();

}
