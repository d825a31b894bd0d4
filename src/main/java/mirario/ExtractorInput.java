package mirario;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface ExtractorInput {
}
