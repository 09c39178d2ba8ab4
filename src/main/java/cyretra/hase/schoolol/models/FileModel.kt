/*
 * Holds one read-only list of Item records; as a data class, two instances are equal when their
 * lists are equal.
 */
package cyretra.hase.schoolol.models

data class FileModel(
    val jof_list: List<Item>
)
