package app.nav

import app.ui.messages.CategoryRepository

/**
 * Passes the category code unchanged to selectCode on the held repository; null selects all.
 */
class SelectCategoryFunction(private val categoryRepository: CategoryRepository) : (String?) -> Unit {
    override fun invoke(cat: String?) {
        categoryRepository.selectCode(cat)
    }
}
