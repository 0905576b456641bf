package uniffi.mcut_ffi

// An FfiConverter whose FFI representation is a RustBuffer.
public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Both directions pass through a RustBuffer; implementers only define its byte layout.
     */
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}
