package MisaRix;

/**
 * The "http.service" of RestContext.getService.
 */
public class HttpService {
}
