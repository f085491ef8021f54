// Stand-in for the background work library (androidx.work, not served): a worker runs once when
// something starts it; nothing schedules it here. The parameters a worker is created with.
package androidx.work;

public class WorkerParameters {
}
