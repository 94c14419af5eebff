/*
 * Holds the outcome of one network call for a Request: its response code, HTTP status, content
 * type and a body kept in one of three forms (StringBuilder, char array or InputStream), chosen by
 * which constructor built it. The endpoint is taken from the request at construction. Request.run
 * reads the codes to decide on retries, then hands the whole object to the data transformers for
 * caching or callbacks.
 */
package by.solledex.core.internet;

import by.solledex.core.datastore.Endpoint;

import java.io.InputStream;

public class Response implements InternetResponse {


    /*
     *  Internal class represents the whole response object
     *  Used to make life easier when needing all of these at the same time
     *  Also it is needed for caching so it can be processed by transformers
     * */

    Request request;
    Endpoint endpoint;
    RESPONSE responseCode;
    Internet.STATUS status;
    StringBuilder content;
    /**
     * Starts as an empty array so that getContent still has something to turn into text when the
     * text or stream constructor leaves it unset.
     */
    char[] binaryContent=new char[0];
    InputStream  streamContent;
    String contentType;

    Response(Request request, RESPONSE responseCode, InputStream content, Internet.STATUS status, String contentType){

        this.request = request;
        this.responseCode = responseCode;
        this.endpoint = request.getEndpoint();
        this.streamContent = content;
        this.status = status;
        this.contentType = contentType;


    }


    Response(Request request, RESPONSE responseCode, StringBuilder content, Internet.STATUS status, String contentType){

        this.request = request;
        this.responseCode = responseCode;
        this.endpoint = request.getEndpoint();
        this.content = content;
        this.status = status;
        this.contentType = contentType;


    }

    Response(Request request, RESPONSE responseCode, char[] content, Internet.STATUS status, String contentType){

        this.request = request;
        this.responseCode = responseCode;
        this.endpoint = request.getEndpoint();
        this.binaryContent = content;
        this.status = status;
        this.contentType = contentType;

    }

    public Request getRequest() {
        return request;
    }

    public RESPONSE getResponseCode() {
        return responseCode;
    }

    public Internet.STATUS getStatusCode() {
        return status;
    }

    public StringBuilder getContent() {
        // When no StringBuilder was given, a new builder is made from binaryContent, so a
        // stream-only response yields an empty builder rather than null.
        if(content==null) return new StringBuilder(String.valueOf(binaryContent));




        return content;
    }


    public Endpoint getEndpoint(){
        return endpoint;
    }

    public String getContentType() {
        return contentType;
    }

    public char[] getBinaryContent() {
        return binaryContent;
    }

    public InputStream getStream() {
        return streamContent;
    }
}
