package th.co.mirilix.formula.z_util

/**
 * Has no members, so instances carry no state or behaviour.
 */
class ExtdString {
}
