package mirario;

/**
 * Has no fields or methods, so instances carry only their type.
 */
public class ResumeHttpResponse {
}
