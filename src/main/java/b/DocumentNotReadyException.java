package b;

// 网页还没有文档
public class DocumentNotReadyException extends Exception {
}
