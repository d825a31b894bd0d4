package mirario;

public class DataBuffer {
}
