package mirario;

/**
 * Has no fields or methods. Instances carry only their type.
 */
public class TransferFileInfo {
}
