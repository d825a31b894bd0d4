package mirario;

/**
 * Declares nothing, so an instance holds no state.
 */
public class TransferRequest {
}
